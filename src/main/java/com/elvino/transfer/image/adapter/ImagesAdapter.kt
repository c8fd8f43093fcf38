/*
 * Turns the image view model's folders into one flat list for a grid. setHeadData writes each
 * non-empty folder followed by its files, and getSpanSize gives folder rows the full SPAN_COUNT
 * width. Check marks and header boxes are read from SenderFileSelectedViewModel at bind time, and
 * taps change that selection. initLiveData makes every selection change redraw all rows, and
 * removeLiveData stops it. initLiveData needs the fragment's view to exist, since it uses
 * viewLifecycleOwner.
 */
package com.elvino.transfer.image.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoaderProvider
import app.ui.tab.AdapterDataProvider
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.image.viewmodel.ImageViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder

/**
 * The photo grid: each folder (a day or an album) as a full-width sticky header row that picks or
 * unpicks all its photos, then its photos, each picked or unpicked by a tap.
 */
class ImagesAdapter(
    private val imageViewModel: ImageViewModel,
    private val senderFileSelectedViewModel: SenderFileSelectedViewModel,
    private val fragment: BaseFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterDataProvider {

    /** Folders (header rows) each followed by its photos. */
    val dataList = ArrayList<Any>()

    /**
     * Reports no rows ahead of dataList, so adapter positions index dataList directly.
     */
    override val headerCount: Int
        get() = 0

    /**
     * Kept as one instance so removeLiveData removes exactly the observer initLiveData added; it
     * redraws everything, since a change may touch any row.
     */
    private val selectionObserver = Observer<Map<String, BaseFile>> { notifyDataSetChanged() }

    /** Shows the folders; isFirst is true for the page's first data. */
    fun setHeadData(list: List<MediaFolder>, isFirst: Boolean) {
        dataList.clear()
        for (folder in list) {
            // Skipped, so no header stands without files below it, and a shown header's "all
            // selected" is never true merely because the folder is empty.
            if (folder.files().isEmpty()) continue
            dataList.add(folder)
            dataList.addAll(folder.files())
        }
        notifyDataSetChanged()
    }

    /**
     * A folder row fills a whole grid line and each file takes one cell; folders A (2 files), B
     * (0) and C (1) give [A, a1, a2, C, c1], with full-width rows at 0 and 3.
     */
    fun getSpanSize(position: Int): Int = if (isStickyHeader(position)) ImageFragment.SPAN_COUNT else 1

    /**
     * getOrNull makes an out-of-range position count as a file row instead of throwing.
     */
    override fun isStickyHeader(position: Int) = dataList.getOrNull(position) is MediaFolder

    /** Redraws the check marks whenever the picked files change, while the page's view lives. */
    fun initLiveData() {
        senderFileSelectedViewModel.baseFileListLiveData.observe(fragment.viewLifecycleOwner, selectionObserver)
    }

    fun removeLiveData() {
        senderFileSelectedViewModel.baseFileListLiveData.removeObserver(selectionObserver)
    }

    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int) = if (isStickyHeader(position)) TYPE_HEAD else TYPE_IMAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_HEAD) R.layout.item_image_head else R.layout.item_image
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        val itemView = holder.itemView
        if (item is MediaFolder) {
            val files = item.files()
            // Read at bind time, so the box stays current only through the selection observer's
            // redraws.
            val allSelected = files.all { senderFileSelectedViewModel.isSelect(it) }
            itemView.findViewById<TextView>(R.id.titleTv).text = item.name
            itemView.findViewById<ImageView>(R.id.selectIv)
                .setImageResource(if (allSelected) R.mipmap.ic_box_selected else R.mipmap.ic_box_select)
            itemView.setOnClickListener {
                // Checked again at click time, not taken from allSelected, so a change since
                // binding is honoured: if every file is picked the folder is unpicked, otherwise
                // all of it is picked under "image".
                if (files.all { senderFileSelectedViewModel.isSelect(it) }) senderFileSelectedViewModel.unSelectFileList(files)
                else senderFileSelectedViewModel.selectFileList(files, "image")
            }
        } else if (item is MediaFile) {
            ImageLoaderProvider.get().loadThumbnail(itemView.findViewById(R.id.imageIv), item.path)
            itemView.findViewById<View>(R.id.checkIv).visibility =
                if (senderFileSelectedViewModel.isSelect(item)) View.VISIBLE else View.GONE
            itemView.setOnClickListener {
                if (senderFileSelectedViewModel.isSelect(item)) senderFileSelectedViewModel.unSelectFile(item)
                else senderFileSelectedViewModel.selectFile(item, "image")
            }
        }
    }

    companion object {
        private const val TYPE_HEAD = 0
        private const val TYPE_IMAGE = 1
    }
}
