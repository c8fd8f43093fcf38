/*
 * Flattens the search result into rows: each HeaderMainModel, followed by its childList when
 * isExpanded is set. rebuild regenerates the rows after any change to the headers or their
 * folding. The row type depends only on whether the row is a header, which also marks it as sticky
 * for AdapterDataProvider. A header's box state is worked out on every bind from whether all its
 * children are selected in SenderFileSelectedViewModel, so every selection change redraws the
 * whole list rather than one row. Selections are tagged with the fragment's pageName.
 */
package com.elvino.transfer.search.adapter

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoaderProvider
import app.player.media.util.formatFileSize
import app.ui.tab.AdapterDataProvider
import app.util.ResourceUtils
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.search.SearchFragment
import com.elvino.transfer.search.viewmodel.SearchViewModel

/**
 * The search result: a header per kind of file (tap to fold or unfold it, its box selects the
 * whole kind), then its files (tap to select one for sending).
 */
class SearchAdapter(
    val searchViewModel: SearchViewModel,
    val senderFileSelectedViewModel: SenderFileSelectedViewModel,
    val fragment: SearchFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterDataProvider {

    private var headers: List<HeaderMainModel<BaseFile>> = emptyList()
    private val rows = ArrayList<Any>()

    override val headerCount = 0

    /** On the first result every kind is unfolded; later ones keep each kind as the user left it. */
    fun setSearchHeadData(list: List<HeaderMainModel<BaseFile>>, first: Boolean) {
        // Headers are matched by title across results, so a kind keeps its folding only while its
        // title stays the same.
        val before = headers.associateBy { it.title }
        // || binds more loosely than ?:, so this reads first || (before[title]?.isExpanded ?:
        // true). For example, if Videos was folded, a new result keeps it folded, while a kind
        // absent from the last result, such as Music, starts unfolded.
        list.forEach { it.isExpanded = first || before[it.title]?.isExpanded ?: true }
        headers = list
        rebuild()
    }

    fun clearData() {
        headers = emptyList()
        rebuild()
    }

    /**
     * Example: header A unfolded with 2 files, then header B folded with 3 files, give rows [A,
     * a1, a2, B], so getItemCount is 4.
     */
    private fun rebuild() {
        rows.clear()
        for (header in headers) {
            rows.add(header)
            if (header.isExpanded) rows.addAll(header.childList)
        }
        notifyDataSetChanged()
    }

    override fun isStickyHeader(position: Int) = rows[position] is HeaderMainModel<*>

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position] is HeaderMainModel<*>) TYPE_HEADER else TYPE_FILE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_HEADER) R.layout.item_menu_main else R.layout.category_item_docs
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val row = rows[position]
        if (row is HeaderMainModel<*>) {
            val header = row as HeaderMainModel<BaseFile>
            // all returns true for an empty childList, but SearchViewModel builds headers only for
            // kinds that have files.
            header.isSelected = header.childList.all { senderFileSelectedViewModel.isSelect(it) }
            // header.id is the kind index 0 to 4 set by SearchViewModel, in the same order as
            // ICONS; any other id throws IndexOutOfBoundsException.
            view.findViewById<ImageView>(R.id.typeIv).setImageResource(ICONS[header.id.toInt()])
            view.findViewById<TextView>(R.id.groupNameTv).text = header.title
            view.findViewById<TextView>(R.id.countTv).text = "(${header.number})"
            // The arrow turns 90 degrees while the kind is unfolded.
            view.findViewById<ImageView>(R.id.enterIv).rotation = if (header.isExpanded) 90f else 0f
            view.findViewById<ImageView>(R.id.selectIv).setImageResource(selectIcon(header.isSelected))
            view.setOnClickListener {
                header.isExpanded = !header.isExpanded
                rebuild()
            }
            // The box has its own listener, so tapping it selects or unselects the kind without
            // folding the header.
            view.findViewById<View>(R.id.selectIv).setOnClickListener {
                if (header.isSelected) senderFileSelectedViewModel.unSelectFileList(header.childList)
                else senderFileSelectedViewModel.selectFileList(header.childList, fragment.pageName())
                // A full refresh, because both the header box and every file row under it change.
                notifyDataSetChanged()
            }
        } else {
            val file = row as MediaFile
            val iconIv = view.findViewById<ImageView>(R.id.iconIv)
            // Only images and videos get a thumbnail loaded from their path; other files show a
            // fixed icon.
            if (file.mimeType.startsWith("image/") || file.mimeType.startsWith("video/")) {
                ImageLoaderProvider.get().loadInto(iconIv, file.filePath, ResourceUtils.getColor(R.color.color_video_item_default))
            } else {
                iconIv.setImageResource(R.mipmap.ic_file_unknow)
            }
            view.findViewById<TextView>(R.id.nameTv).text = file.name
            view.findViewById<TextView>(R.id.descTv).text =
                file.size.formatFileSize() + "  " + DateFormat.format("yyyy-MM-dd", file.modifyDate)
            val selectIv = view.findViewById<ImageView>(R.id.selectIv)
            selectIv.visibility = View.VISIBLE
            selectIv.setImageResource(selectIcon(senderFileSelectedViewModel.isSelect(file)))
            view.setOnClickListener {
                if (senderFileSelectedViewModel.isSelect(file)) senderFileSelectedViewModel.unSelectFile(file)
                else senderFileSelectedViewModel.selectFile(file, fragment.pageName())
                // The whole list is redrawn because the header box above this file may change with
                // it.
                notifyDataSetChanged()
            }
        }
    }

    private fun selectIcon(selected: Boolean) = if (selected) R.mipmap.ic_box_selected else R.mipmap.ic_box_select

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_FILE = 1
        private val ICONS = listOf(R.mipmap.ic_group_image, R.mipmap.ic_group_video, R.mipmap.ic_group_music,
            R.mipmap.ic_group_app, R.mipmap.ic_group_docs)
    }
}
