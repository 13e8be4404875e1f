/*
 * Asks the consent question in a dialog posted to the UI thread, so it can be called from any
 * thread. Yes and no pass true or false to the callback; dismissing the dialog passes nothing.
 */
package com.dalrivik.filemanagerplus.helpers

import android.app.*
import com.dalrivik.filemanagerplus.R

class ConsentDialog(private val activity: Activity) {
    fun showConsent(callback: (Boolean) -> Unit) = activity.runOnUiThread {
        AlertDialog.Builder(activity).setMessage(R.string.consent).setPositiveButton(R.string.yes) { _, _ -> callback(true) }
            .setNegativeButton(R.string.no) { _, _ -> callback(false) }.show()
    }
}
