/*
 * Lists a folder and reacts to taps according to its mode. Folders are entered, plain browsing
 * opens files in other apps, and ringtone or pick mode hands the tapped file, plus any checked
 * files under multi-select, back to the calling activity, which then finishes. navigateTo replaces
 * items and the adapter together, so list positions index items. onViewCreated must run before
 * navigateTo or setMultiSelect, because both use the lateinit views.
 */
package com.dalrivik.filemanagerplus.fragment

import android.app.Activity
import android.content.*
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.fragment.app.Fragment
import com.dalrivik.commons.views.Breadcrumbs
import com.dalrivik.filemanagerplus.R
import com.dalrivik.filemanagerplus.extensions.*
import java.io.File

class ItemsFragment : Fragment(R.layout.fragment_items) {
    lateinit var mView: View
    private lateinit var list: ListView
    private var ringtoneMode = false
    private var pickMode = false
    /**
     * Kept in the same order as the adapter rows, so a click position indexes it directly.
     */
    private var items = listOf<File>()

    fun setRingtoneMode(enabled: Boolean) { ringtoneMode = enabled }

    fun setPickMode(enabled: Boolean) { pickMode = enabled }

    /**
     * 0 is ListView.CHOICE_MODE_NONE, and the rest of the class reads choiceMode != 0 as
     * multi-select being on.
     */
    fun setMultiSelect(enabled: Boolean) { list.choiceMode = if (enabled) ListView.CHOICE_MODE_MULTIPLE else 0 }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mView = view
        list = view.findViewById(R.id.items_list)
        list.setOnItemClickListener { _, _, position, _ -> onItemTapped(items[position]) }
        list.setOnItemLongClickListener { _, _, position, _ ->
            val marks = list.choiceMode != 0 && items[position].isFile
            if (marks) list.setItemChecked(position, !list.isItemChecked(position))
            marks
        }
    }

    fun navigateTo(path: String, addToHistory: Boolean) {
        // Folders sort before files (false < true), then by name, case-sensitively. A missing or
        // unreadable folder makes listFiles return null, which gives an empty list.
        items = File(path).listFiles().orEmpty().sortedWith(compareBy({ it.isFile }, { it.name }))
        mView.findViewById<Breadcrumbs>(R.id.breadcrumbs).setBreadcrumb(path)
        // Folder rows end in "/", for example docs/ listed before b.txt.
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_activated_1, items.map { if (it.isFile) it.name else it.name + "/" })
        if (addToHistory) AppSettings.getInstance(requireContext()).addRecent(path)
    }

    private fun onItemTapped(file: File) {
        val uri = Uri.fromFile(file)
        val result = Intent().setData(uri)
        // Order matters. A directory is always entered, even in ringtone or pick mode. Ringtone
        // mode returns the URI as an extra. Outside pick mode the file opens in a viewer. In pick
        // mode with multi-select, a clip is built.
        when {
            file.isDirectory -> return navigateTo(file.path, true)
            ringtoneMode -> result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri)
            !pickMode -> return FileOpener.openFile(requireActivity(), file.path, false)
            // The tapped file is the first clip item, so it is skipped when the checked files are
            // added, to keep it from appearing twice.
            list.choiceMode != 0 -> result.clipData = ClipData.newRawUri("", uri).apply {
                items.filterIndexed { i, it -> it != file && it.isFile && list.isItemChecked(i) }.forEach { addItem(ClipData.Item(Uri.fromFile(it))) }
            }
        }
        // Reached only in ringtone or pick mode. A single pick returns just the intent data.
        requireActivity().run {
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }
}
