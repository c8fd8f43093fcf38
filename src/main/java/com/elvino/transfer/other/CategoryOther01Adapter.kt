/*
 * Turns file groups into one flat list of rows for a RecyclerView and creates the holders for
 * those rows. conventToAdapterModel keeps only the files still on disk. Each group with files left
 * becomes a header row, then its file rows (image rows for fileType 0), then a divider, with one
 * bottom-space marker at the very end. It also reports to the fragment view model whether anything
 * was left. The space marker is handled here, and every other row type goes to BaseRecentAdapter.
 */
package com.elvino.transfer.other

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.player.media.util.MediaUtilsKt.dpToPxGlobal
import app.ui.tab.AdapterDataProvider
import com.elvino.transfer.base.SpaceHolder
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentAdapter
import com.elvino.transfer.recent.viewholder.CategoryRecentHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.dorverel.share.transfer.R

import java.io.File

class CategoryOther01Adapter(
    context: Context,
    editModeViewModel: EditModeViewModel,
    senderFileSelectedViewModel: SenderFileSelectedViewModel,
    baseRecentFragmentVM: BaseRecentFragmentVM
) : BaseRecentAdapter(context, editModeViewModel, senderFileSelectedViewModel, baseRecentFragmentVM), AdapterDataProvider {


    /**
     * Set back to true at the start of every conversion. It becomes false once any group keeps at
     * least one existing file.
     */
    var isDataEmpty: Boolean = true

    override fun conventToAdapterModel(fileGroups: List<FileGroup>): List<Any> {
        val formatList = mutableListOf<Any>()
        isDataEmpty = true
        fileGroups.forEachIndexed { index, info ->
            val finalFileList = info.fileList.filter { file -> File(file.filePath).exists() }
            val fileList = finalFileList.toMutableList()
            if (fileList.size > 0) {
                isDataEmpty = false
                formatList.add(info)
                // For fileType 1, 2, 3 and 4, the files follow the header one per row. The
                // contains check skips a file already added earlier in this list, so a file in two
                // groups shows only under the first. Any other fileType gets just the header and
                // the divider.
                if (info.fileType == 1) {
                    info.showList = fileList
                    info.showList.forEach {
                        if (!formatList.contains(it)) {
                            formatList.add(it)
                        }
                    }
                } else if (info.fileType == 2) {
                    info.showList = fileList
                    info.showList.forEach {
                        if (!formatList.contains(it)) {
                            formatList.add(it)
                        }
                    }
                } else if (info.fileType == 0) {
                    // showList keeps the whole filtered list, and every ImageItem receives it
                    // along with its own slice.
                    info.showList = fileList
                    // Split the images into rows of four
                    var start = 0
                    var end = 0
                    // For example, with 10 files the slices are [0,4), [4,8) and [8,10), giving
                    // rows of 4, 4 and 2. The loop stops when start reaches the size, and the size
                    // > 0 check above keeps it from running on an empty list.
                    while (start != fileList.size) {
                        end = start + 4
                        if (end >= fileList.size) {
                            end = fileList.size
                        }
                        formatList.add(ImageItem(fileList.subList(start, end), info.showList))
                        start = end
                    }
                    formatList.add(PaddingItem())
                } else if (info.fileType == 3) {
                    info.showList = fileList
                    info.showList.forEach {
                        if (!formatList.contains(it)) {
                            formatList.add(it)
                        }
                    }
                } else if (info.fileType == 4) {
                    info.showList = fileList
                    info.showList.forEach {
                        if (!formatList.contains(it)) {
                            formatList.add(it)
                        }
                    }
                }
                formatList.add(DividerItem())
            }
        }
        //格式化数据后添加底部空白数据
        if (formatList.isNotEmpty() && !formatList.contains(TYPE_SPACE)) {
            formatList.add(TYPE_SPACE)
        }
        // This is set through value, so the conversion has to run on the main thread.
        baseRecentFragmentVM.isDataEmptyLiveData.value = isDataEmpty
        return formatList
    }

    override fun getItemCount(): Int {
        return adapterModelList.size
    }

    override val headerCount: Int
        get() = 0

    override fun getItemViewType(index: Int): Int {
        // Positions are shifted by headerCount, which is 0 here, so the index maps straight into
        // adapterModelList.
        val model = adapterModelList[index - headerCount]
        return if (model is String && model == TYPE_SPACE)
            VIEW_TYPE_SPACE
        else super.getItemViewType(index)
    }

    fun isEmpty(): Boolean {
        return adapterModelList.isEmpty()
    }

    override fun isStickyHeader(pos: Int): Boolean {
        if (pos < headerCount) return false
        // Only FileGroup rows count as sticky headers.
        return adapterModelList[pos - headerCount] is FileGroup
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_RECENT -> CategoryRecentHolder(inflater.inflate(R.layout.item_recent, parent, false))
            VIEW_TYPE_SPACE -> {
                val view = inflater.inflate(R.layout.item_bottom_space, parent, false)
                // The bottom space is 68 dp, converted by dpToPxGlobal and given to SpaceHolder.
                val space = dpToPxGlobal(68)
                SpaceHolder(view, space)
            }
            else -> {
                // Any other view type, including those that super.getItemViewType returns, is
                // created by the base adapter.
                return super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    companion object {
        const val TYPE_SPACE = "TYPE_SPACE"
        const val VIEW_TYPE_SPACE = 1001

    }


}
