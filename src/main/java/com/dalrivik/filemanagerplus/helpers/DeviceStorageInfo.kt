/*
 * Reports the total and free megabytes of the data partition and of shared external storage, read
 * through StatFs.
 */
package com.dalrivik.filemanagerplus.helpers

import android.content.Context
import android.os.*
import java.io.File

class DeviceStorageInfo(context: Context) {
    /**
     * Integer division by 1,048,576 truncates, so 1,572,864 bytes gives 1 MB.
     */
    private fun mb(dir: File, free: Boolean) = StatFs(dir.path).run { if (free) availableBytes else totalBytes } / (1024 * 1024)

    fun getTotalInternalMb() = mb(Environment.getDataDirectory(), false)

    fun getFreeInternalMb() = mb(Environment.getDataDirectory(), true)

    fun getTotalExternalMb() = mb(Environment.getExternalStorageDirectory(), false)

    fun getFreeExternalMb() = mb(Environment.getExternalStorageDirectory(), true)
}
