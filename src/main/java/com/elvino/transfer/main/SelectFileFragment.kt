/*
 * Shows the files currently in SenderFileSelectedViewModel's pick and lets each one be removed. It
 * keeps its own copy of the list, refilled from baseFileListLiveData on every change, and updates
 * the count text each time. When the copy turns empty it calls onRemoveFragmentListener, so
 * removing the last file closes the panel with no separate check. The hosting page sets the
 * listener; while it is null, close, Back and the empty case do nothing.
 */
package com.elvino.transfer.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import java.io.File

/**
 * The picker's selected-file panel (shown in bottomUpFl): the picked files, each with a remove
 * button. Close, Back, or removing the last file asks the page to close the panel.
 */
class SelectFileFragment : BaseFragment(R.layout.frag_select_file) {

    /**
     * Null until the host sets it; every way of closing the panel goes through this listener.
     */
    var onRemoveFragmentListener: MainFragment.RemoveFragmentListener? = null

    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity())[SenderFileSelectedViewModel::class.java]
    }
    private val files = ArrayList<BaseFile>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = FileAdapter()
        view.findViewById<RecyclerView>(R.id.selectedRv).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }
        view.findViewById<View>(R.id.closeIv).setOnClickListener { onRemoveFragmentListener?.onRemove() }
        // The map is a LinkedHashMap copy, so rows follow the order files were picked in.
        // Observing delivers the current value first, so opening the panel with nothing picked
        // closes it at once.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) { map ->
            files.clear()
            files.addAll(map.values)
            view.findViewById<TextView>(R.id.selectedCountTv).text = getString(R.string.selected_item, files.size)
            adapter.notifyDataSetChanged()
            if (files.isEmpty()) onRemoveFragmentListener?.onRemove()
        }
    }

    override fun onBackPressed() {
        onRemoveFragmentListener?.onRemove()
    }

    private inner class FileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = files.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            layoutInflater.inflate(R.layout.item_select_file, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val file = files[position]
            holder.itemView.findViewById<TextView>(R.id.nameTv).text = File(file.filePath).name
            holder.itemView.findViewById<View>(R.id.removeIv).setOnClickListener {
                // Changes only the ViewModel; the row goes away when the posted map comes back
                // through the observer above.
                senderFileSelectedViewModel.unSelectFile(file)
            }
        }
    }
}
