package com.dalrivik.filemanagerplus.fragment

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.dalrivik.commons.views.Breadcrumbs
import com.dalrivik.filemanagerplus.R
import com.dalrivik.filemanagerplus.extensions.AppSettings
import com.dalrivik.filemanagerplus.extensions.FileOpener
import java.io.File

class ItemsFragment : Fragment(R.layout.fragment_items) {
    lateinit var mView: View
    private lateinit var list: ListView
    private var ringtoneMode = false
    private var pickMode = false
    private var items = listOf<File>()
    private val multiSelect get() = list.choiceMode == ListView.CHOICE_MODE_MULTIPLE

    fun setRingtoneMode(enabled: Boolean) { ringtoneMode = enabled }

    fun setPickMode(enabled: Boolean) { pickMode = enabled }

    fun setMultiSelect(enabled: Boolean) { list.choiceMode = if (enabled) ListView.CHOICE_MODE_MULTIPLE else ListView.CHOICE_MODE_NONE }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mView = view
        list = view.findViewById(R.id.items_list)
        list.setOnItemClickListener { _, _, position, _ -> onItemTapped(items[position]) }
        // With multi-select, a long press marks or unmarks a file.
        list.setOnItemLongClickListener { _, _, position, _ ->
            (multiSelect && items[position].isFile).also { if (it) list.setItemChecked(position, !list.isItemChecked(position)) }
        }
    }

    fun navigateTo(path: String, addToHistory: Boolean) {
        items = File(path).listFiles().orEmpty().sortedWith(compareBy({ it.isFile }, { it.name }))
        mView.findViewById<Breadcrumbs>(R.id.breadcrumbs).setBreadcrumb(path)
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_activated_1, items.map { if (it.isDirectory) "${it.name}/" else it.name })
        if (addToHistory) AppSettings.getInstance(requireContext()).addRecent(path)
    }

    private fun onItemTapped(file: File) {
        val uri = Uri.fromFile(file)
        val result = Intent().setData(uri)
        when {
            file.isDirectory -> return navigateTo(file.path, true)
            ringtoneMode -> result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri)
            pickMode && multiSelect -> result.clipData = ClipData.newRawUri("", uri).apply {
                items.filterIndexed { i, it -> it != file && it.isFile && list.isItemChecked(i) }.forEach { addItem(ClipData.Item(Uri.fromFile(it))) }
            }
            !pickMode -> return FileOpener.openFile(requireActivity(), file.path, false)
        }
        requireActivity().run {
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }
}
