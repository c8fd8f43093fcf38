/*
 * Turns groups of files into one flat RecyclerView list. Each group that still has at least one
 * file on disk adds the group itself as a sticky header, then its files, then a DividerItem. For
 * fileType 0 the files go in rows of up to four, and for the other handled types one entry per
 * file. A TYPE_SPACE marker goes at the end for bottom padding. conventToAdapterModel builds the
 * list and reports to the fragment view model whether any group survived. View types and holders
 * are then chosen by entry class, with headerCount 0 so positions index the list directly.
 */
package com.elvino.transfer.whatsapp.adapter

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

class CategoryWhatsAppAdapter(
    context: Context,
    editModeViewModel: EditModeViewModel,
    senderFileSelectedViewModel: SenderFileSelectedViewModel,
    recentFragmentViewModel: BaseRecentFragmentVM
) :
    BaseRecentAdapter(
        context,
        editModeViewModel,
        senderFileSelectedViewModel,
        recentFragmentViewModel
    ),
    AdapterDataProvider {

    companion object {
        private const val VIEW_TYPE_SPACE = 1001
        /**
         * Marker string added once at the end of the list; getItemViewType matches it by value.
         */
        private const val TYPE_SPACE = "TYPE_SPACE"
    }

    override val headerCount: Int
        get() = 0
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType == VIEW_TYPE_RECENT) {
            val view = inflater.inflate(R.layout.item_recent, parent, false)
            CategoryRecentHolder(view)
        } else if (viewType == VIEW_TYPE_SPACE) {
            val view = inflater.inflate(R.layout.item_bottom_space, parent, false)
            // The bottom spacer is 68 dp tall.
            SpaceHolder(view, dpToPxGlobal(68))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
        return holder
    }

    var isDataEmpty: Boolean = true

    override
    fun conventToAdapterModel(fileGroups: List<FileGroup>): List<Any> {
        val adapterModelList = mutableListOf<Any>()
        // Reset on each call so that a result from an earlier call does not carry over.
        isDataEmpty = true
        fileGroups.forEachIndexed { _, group ->
            val fileSize =
                group.fileList.filter { File(it.filePath).exists() }.toMutableList()
            if (fileSize.size > 0) {
                isDataEmpty = false
                adapterModelList.add(group)
                // 这里把 group 里面的 list 改为了本地存在的文件 list
                when (group.fileType) {
                    1 -> {
                        group.showList = fileSize
                        group.showList.forEach {
                            // The contains check uses equals, so a file already added by an
                            // earlier group is not added twice.
                            if (!adapterModelList.contains(it))
                                adapterModelList.add(it)
                        }
                    }
                    2 -> {
                        group.showList = fileSize
                        group.showList.forEach {
                            if (!adapterModelList.contains(it))
                                adapterModelList.add(it)
                        }
                    }
                    0 -> {
                        group.showList = fileSize
                        // 每 4 个文件一行
                        var end = 0
                        var start = 0
                        // Splits the files into rows of up to four; 10 files give rows [0,4),
                        // [4,8) and [8,10), and the loop stops once end reaches the size. Each row
                        // also gets the group's full showList.
                        while (end != fileSize.size) {
                            end = start + 4
                            if (end >= fileSize.size) {
                                end = fileSize.size
                            }
                            adapterModelList.add(
                                BaseRecentAdapter.ImageItem(fileSize.subList(start, end), group.showList)
                            )
                            start = end
                        }
                        adapterModelList.add(BaseRecentAdapter.PaddingItem())
                    }
                    3 -> {
                        group.showList = fileSize
                        group.showList.forEach {
                            if (!adapterModelList.contains(it))
                                adapterModelList.add(it)
                        }
                    }
                    4 -> {
                        group.showList = fileSize
                        group.showList.forEach {
                            if (!adapterModelList.contains(it))
                                adapterModelList.add(it)
                        }
                    }
                }
                adapterModelList.add(DividerItem())
            }
        }

        // The spacer is added only when at least one group survived, and at most once.
        if (adapterModelList.isNotEmpty() && !adapterModelList.contains(TYPE_SPACE)) {
            adapterModelList.add(TYPE_SPACE)
        }
        // Published after the loop, so observers see the final result for the whole list.
        baseRecentFragmentVM.isDataEmptyLiveData.value = isDataEmpty
        return adapterModelList
    }


    /**
     * This is true before any data has been converted.
     */
    fun isEmpty() = adapterModelList.isEmpty()

    override fun isStickyHeader(position: Int): Boolean {
        // With headerCount 0 this branch never runs.
        if (position < headerCount) {
            return false
        }
        // Group entries pin as sticky headers; file, row and divider entries do not.
        return adapterModelList[position - headerCount] is FileGroup
    }

    override fun getItemCount(): Int = adapterModelList.size

    override fun getItemViewType(position: Int): Int {
        val value = adapterModelList[position - headerCount]
        // Only the exact TYPE_SPACE string gives the spacer type; every other entry defers to the
        // base adapter.
        return if (value is String && value == TYPE_SPACE) {
            VIEW_TYPE_SPACE
        } else {
            super.getItemViewType(position)
        }
    }
}
