/*
 * Context and Activity helpers for the storage permission, all-files access, storage volume paths,
 * USB/OTG checks and resolving content URIs to paths. getPermissionString maps an id to a manifest
 * permission, and both isPermissionGranted and BaseActivity.requestPermission depend on that
 * mapping. The SD-card and OTG checks are prefix tests against a volume path or against the USB
 * path stored in AppSettings.
 */
package com.commons.core.extensions

import android.Manifest
import android.app.Activity
import android.content.*
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.Settings
import android.widget.Toast
import com.dalrivik.filemanagerplus.extensions.AppSettings

const val OPEN_DOCUMENT_TREE_OTG = 1001

/**
 * Only id 2 maps to a permission; any other id gives an empty string.
 */
fun getPermissionString(id: Int) = if (id == 2) Manifest.permission.WRITE_EXTERNAL_STORAGE else ""

fun Context.isPermissionGranted(id: Int) = checkSelfPermission(getPermissionString(id)) == PackageManager.PERMISSION_GRANTED

fun Context.toast(id: Int) = Toast.makeText(this, id, Toast.LENGTH_SHORT).show()

fun Activity.checkAppAccess(callback: (Boolean) -> Unit) {
    // With all-files access the callback gets true at once. Otherwise the settings screen for this
    // package opens, and the callback gets false without waiting for the user's choice.
    if (Environment.isExternalStorageManager()) return callback(true)
    startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:$packageName")))
    callback(false)
}

fun Context.getInternalStoragePath() = Environment.getExternalStorageDirectory().path

private fun Context.volumes() = getSystemService(StorageManager::class.java).storageVolumes

fun Context.getStorageDirectories() = volumes().mapNotNull { it.directory?.path }

/**
 * Takes the first removable volume whose directory path differs from internal storage. A match
 * with no directory, or no match at all, gives an empty string.
 */
fun Context.getSdCardPath() = volumes().firstOrNull { it.isRemovable && it.directory?.path != getInternalStoragePath() }?.directory?.path ?: ""

/**
 * The empty check stops a missing card from matching every path, since every string starts with
 * the empty string.
 */
fun Context.isPathOnSd(path: String) = getSdCardPath().let { it != "" && path.startsWith(it) }

fun Context.isPathOnOtg(path: String) = AppSettings.getInstance(this).getUsbPath().let { it != "" && path.startsWith(it) }

fun Context.hasOtgConnected() = getSystemService(UsbManager::class.java).deviceList.isNotEmpty()

fun Activity.showOtgPermissionDialog() = startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), OPEN_DOCUMENT_TREE_OTG)

/**
 * Reads the _data column of the first row. Gives null when the query returns no cursor, no columns
 * or no rows.
 */
fun Context.getRealPathFromUri(uri: Uri): String? =
    contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use { if (it.columnCount > 0 && it.moveToFirst()) it.getString(0) else null }
