/*
 * Shows an alert as soon as it is constructed, with the message and a positive button whose click
 * runs the callback.
 */
package com.commons.core.dialogs

import android.app.*

class ConfirmationDialog(activity: Activity, message: String, positive: Int, negative: Int, callback: () -> Unit) {
    init {
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(positive) { _, _ -> callback() }.show()
    }
}
