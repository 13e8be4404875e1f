/*
 * A breadcrumb bar that rebuilds one TextView per folder level of a path, each tagged with its
 * File. lastItem and removeBreadcrumb then act on the deepest crumb.
 */
package com.dalrivik.commons.views

import android.content.Context
import android.util.AttributeSet
import android.widget.*
import com.commons.core.extensions.getInternalStoragePath
import java.io.File

class Breadcrumbs(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Needs at least one crumb, because getChildAt(-1) returns null and the cast then throws.
     */
    val lastItem get() = getChildAt(childCount - 1).tag as File

    fun setBreadcrumb(path: String) {
        removeAllViews()
        var folder = File(context.getInternalStoragePath().takeIf { path.startsWith(it) } ?: "/")
        // For root R and path R/docs/x the names are docs, x and an appended "". That makes three
        // crumbs: R, docs and x. The appended name lets the loop add the final folder. Paths
        // outside R start from "/", whose name is empty.
        for (name in path.removePrefix(folder.path).split('/').filter { it != "" } + "") {
            addView(TextView(context).apply { tag = folder; text = folder.name + " > " })
            folder = File(folder, name)
        }
    }

    fun removeBreadcrumb() = removeViewAt(childCount - 1)
}
