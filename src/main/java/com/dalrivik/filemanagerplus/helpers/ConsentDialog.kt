package com.dalrivik.filemanagerplus.helpers

import android.app.Activity
import android.app.AlertDialog
import com.dalrivik.filemanagerplus.R

// Asks on the UI thread whether the user agrees to personalised ads: Yes gives true, No false.
class ConsentDialog(private val activity: Activity) {
    fun showConsent(callback: (Boolean) -> Unit) = activity.runOnUiThread {
        AlertDialog.Builder(activity).setMessage(R.string.consent).setPositiveButton(R.string.yes) { _, _ -> callback(true) }
            .setNegativeButton(R.string.no) { _, _ -> callback(false) }.show()
    }
}
