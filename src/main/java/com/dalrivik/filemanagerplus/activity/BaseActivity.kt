/*
 * Turns runtime permission requests into callbacks and stores the USB root picked in the
 * document-tree picker. MainActivity opens the items fragment at the default path. Only one
 * permission callback is pending at a time, so a second request made before the answer replaces
 * the first.
 */
package com.dalrivik.filemanagerplus.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.DocumentsContract
import androidx.fragment.app.FragmentActivity
import com.commons.core.extensions.*
import com.dalrivik.filemanagerplus.R
import com.dalrivik.filemanagerplus.extensions.AppSettings
import com.dalrivik.filemanagerplus.fragment.ItemsFragment

open class BaseActivity : FragmentActivity() {
    private var permissionCallback: ((Boolean) -> Unit)? = null

    fun requestPermission(id: Int, callback: (Boolean) -> Unit) {
        // A permission that is already granted answers at once, without storing the callback.
        if (isPermissionGranted(id)) return callback(true)
        permissionCallback = callback
        // The permission id doubles as the request code.
        requestPermissions(arrayOf(getPermissionString(id)), id)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array counts as denied.
        permissionCallback?.invoke(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
    }

    // The USB root picked: tree "XXXX-XXXX:" is /storage/XXXX-XXXX.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only results from the OTG tree picker that carry a URI are handled; other requests and
        // cancelled picks change nothing.
        if (requestCode != OPEN_DOCUMENT_TREE_OTG || uri == null) return
        AppSettings.getInstance(this).setUsbPath("/storage/" + DocumentsContract.getTreeDocumentId(uri).substringBefore(':'))
    }
}

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment comes from the inflated layout, so setContentView must run first. Passing
        // false keeps the start folder out of the recents.
        setContentView(R.layout.activity_main)
        (supportFragmentManager.findFragmentById(R.id.fragment_holder_main) as ItemsFragment)
            .navigateTo(AppSettings.getInstance(this).getDefaultPath(), false)
    }
}
