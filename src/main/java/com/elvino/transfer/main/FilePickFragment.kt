/*
 * Lists the files of one kind, given as the fileType argument, and lets a tap pick or unpick each
 * one for sending through the Activity-scoped SenderFileSelectedViewModel. When the view is
 * created, it loads every recent group on the IO dispatcher, keeps the groups whose fileType
 * matches, and flattens them into one list. It then redraws and shows the empty text if nothing
 * matched. Selection is never copied here: each bind asks the shared ViewModel, and any change to
 * the pick redraws the whole list, so picks made on other pages show here as well.
 */
package com.elvino.transfer.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.viewmodel.RecentFragmentVM
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A picker page (MainFragment's pager) listing the files of one kind, newest first, as Recent
 * finds them (RecentFragmentVM.loadGroups); a tap picks or unpicks a file for sending.
 */
class FilePickFragment : BaseFragment(R.layout.frag_file_pick) {

    /**
     * Scoped to the Activity, so this is the same selection that the other pages and the
     * selected-file panel read and change.
     */
    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity())[SenderFileSelectedViewModel::class.java]
    }
    /**
     * Filled only after the background load returns, on the main thread; until then the list shows
     * no rows.
     */
    private val files = ArrayList<BaseFile>()
    private val adapter = FileAdapter()

    override fun getNavigateId() = R.id.mainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker handles Back for its pages.
        disableOnBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fileRv = view.findViewById<RecyclerView>(R.id.fileRv)
        fileRv.layoutManager = LinearLayoutManager(requireContext())
        fileRv.adapter = adapter
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        // Set by newInstance; a fragment made without arguments throws here.
        val fileType = requireArguments().getInt(KEY_FILE_TYPE)
        // Tied to the view's lifecycle, so the load is cancelled if the view goes first, and the
        // view lookups below never run on a destroyed view.
        viewLifecycleOwner.lifecycleScope.launch {
            val found = withContext(Dispatchers.IO) {
                RecentFragmentVM.loadGroups(null).filter { it.fileType == fileType }.flatMap { it.fileList }
            }
            files.clear()
            files.addAll(found)
            adapter.notifyDataSetChanged()
            view.findViewById<View>(R.id.emptyTv).visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private inner class FileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = files.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            layoutInflater.inflate(R.layout.item_file_pick, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val file = files[position]
            val selected = senderFileSelectedViewModel.isSelect(file)
            holder.itemView.findViewById<TextView>(R.id.nameTv).text = java.io.File(file.filePath).name
            holder.itemView.findViewById<ImageView>(R.id.selectIv)
                .setImageResource(if (selected) R.mipmap.ic_box_selected else R.mipmap.ic_box_select)
            holder.itemView.setOnClickListener {
                // Checks the pick again at tap time rather than using the bound value, since it
                // may have changed since the row was bound; the posted map then redraws the row
                // through the observer above.
                if (senderFileSelectedViewModel.isSelect(file)) senderFileSelectedViewModel.unSelectFile(file)
                else senderFileSelectedViewModel.selectFile(file, "main")
            }
        }
    }

    companion object {
        const val KEY_FILE_TYPE = "fileType"
        // the kinds of RecentFragmentVM's groups
        const val TYPE_VIDEO = 1
        const val TYPE_MUSIC = 2
        /**
         * 1 and 2 come from MediaStore, while 3 and 4 come from the files lying in the download
         * and received folders.
         */
        const val TYPE_APK = 3
        const val TYPE_DOC = 4

        /**
         * Creating the fragment this way puts KEY_FILE_TYPE in its arguments, which onViewCreated
         * requires.
         */
        @JvmStatic
        fun newInstance(fileType: Int) = FilePickFragment().apply { arguments = bundleOf(KEY_FILE_TYPE to fileType) }
    }
}
