/*
 * Turns file groups into a flat RecyclerView list for a screen that shows every file in each
 * group, with no header rows. Files whose paths no longer exist are dropped first, and groups left
 * empty are skipped entirely. Each kept group adds its FileGroup row (used as a sticky header),
 * then its items, then a divider. Type 0 groups are packed into image rows of up to four; types 1
 * to 4 add one row per file. The empty flag is published to the page view model's LiveData each
 * time the list is rebuilt.
 */
package com.elvino.transfer.recent

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.tab.AdapterDataProvider
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.viewholder.CategoryRecentHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.dorverel.share.transfer.R
import java.io.File

class GroupRecentAdapter(context: Context, editModeViewModel: EditModeViewModel,
                         senderFileSelectedViewModel: SenderFileSelectedViewModel,
                         baseRecentFragmentVM: BaseRecentFragmentVM):BaseRecentAdapter(context, editModeViewModel,
                        senderFileSelectedViewModel, baseRecentFragmentVM), AdapterDataProvider{

    /**
     * With no header rows, adapter positions map straight onto adapterModelList indexes.
     */
    override val headerCount: Int
        get() = 0

    var isDataEmpty = true

    override fun conventToAdapterModel(fileGroups :List<FileGroup>): List<Any> {
        val adapterModelList  = ArrayList<Any>()
        // Reset on each rebuild; it stays true only if every group ends up with no existing files.
        isDataEmpty = true
        for (fileGroup in fileGroups){
            //过滤一下
            val filterList = fileGroup.fileList.filter {
                val file = File(it.filePath)
               file.exists()
            }
            if(filterList.isEmpty()){
                continue
            }
            isDataEmpty = false
            adapterModelList.add(fileGroup)
            //那全部显示
            when(fileGroup.fileType){
                // Type 0 is laid out as a grid: each ImageItem carries one row's slice and also
                // the group's whole visible list.
                0 ->{
                    fileGroup.showList = filterList
                    // split into rows of at most 4 items
                    var i = 0
                    var toIndex = 0
                    // filterList is non-empty here, so the loop runs at least once; with 10 files
                    // it yields rows 0–4, 4–8 and 8–10, and stops when toIndex reaches 10.
                    do {
                        toIndex = i + 4
                        if(toIndex >= filterList.size){
                            toIndex = filterList.size
                        }
                        adapterModelList.add(ImageItem(filterList.subList(i,toIndex),fileGroup.showList))
                        i = toIndex
                    } while (toIndex != filterList.size)
                    adapterModelList.add(PaddingItem())
                }
                1 ->{
                    fileGroup.showList = filterList
                    adapterModelList.addAll(fileGroup.showList)
                }
                2 ->{
                    fileGroup.showList = filterList
                    adapterModelList.addAll(fileGroup.showList)
                }
                3 ->{
                    fileGroup.showList = filterList
                    adapterModelList.addAll(fileGroup.showList)
                }
                4 ->{
                    fileGroup.showList = filterList
                    adapterModelList.addAll(fileGroup.showList)
                }
            }
            adapterModelList.add(DividerItem())
        }
        // Writing .value directly means this rebuild must run on the main thread.
        baseRecentFragmentVM.isDataEmptyLiveData.value = isDataEmpty
        return adapterModelList
    }

    /**
     * No header offset is added, which agrees with headerCount being 0.
     */
    override fun getItemCount() = adapterModelList?.size?:0

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * Only FileGroup rows stick; image rows, file rows, padding and dividers scroll normally.
     */
    override fun isStickyHeader(position: Int): Boolean {
        if(position < headerCount){
            return false
        }
        val item = adapterModelList[position - headerCount]
        return item is FileGroup
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_RECENT) {
            val itemView = inflater.inflate(R.layout.item_recent, parent, false)
            return CategoryRecentHolder(itemView)
        }
        return super.onCreateViewHolder(parent, viewType)
    }
}
