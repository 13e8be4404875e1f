package com.dalrivik.commons.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.commons.core.extensions.getInternalStoragePath
import com.commons.core.extensions.getSdCardPath
import com.dalrivik.filemanagerplus.extensions.AppSettings
import java.io.File

// One child a folder level, from the storage root that holds the path down to the folder.
class Breadcrumbs(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val lastItem get() = getChildAt(childCount - 1).tag as File

    fun setBreadcrumb(path: String) {
        removeAllViews()
        val roots = listOf(context.getInternalStoragePath(), context.getSdCardPath(), AppSettings.getInstance(context).getUsbPath())
        var folder = File(roots.firstOrNull { it.isNotEmpty() && path.startsWith(it) } ?: "/")
        path.removePrefix(folder.path).split('/').filter { it.isNotEmpty() }.forEach { addItem(folder); folder = File(folder, it) }
        addItem(folder)
    }

    private fun addItem(folder: File) = addView(TextView(context).apply { tag = folder; text = "${folder.name.ifEmpty { "/" }} > " })

    fun removeBreadcrumb() = removeViewAt(childCount - 1)
}
