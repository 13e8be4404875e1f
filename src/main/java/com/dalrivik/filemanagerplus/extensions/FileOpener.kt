/*
 * Asks Android to show a local file path in another app, using a MIME type guessed from the file's
 * extension.
 */
package com.dalrivik.filemanagerplus.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

object FileOpener {
    fun openFile(activity: Activity, path: String, forceChooser: Boolean) {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "*/*"
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(path)), type))
    }
}
