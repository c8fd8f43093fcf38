/*
 * Builds the list for the main recent screen: two fixed header rows, then a short preview of each
 * file group, with one native ad slotted in. Each rebuild first tries to take a loaded native ad
 * from AdCache and reports the outcome through AdReporter. Missing files are filtered out and
 * empty groups skipped, as in the group view. Previews are capped at four images for type 0 and
 * two files for types 1 to 4. Because of the header offset, adapter position p maps to
 * adapterModelList index p - 2. removeAdHolder can later drop the ad row.
 */
package com.elvino.transfer.recent

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ad.core.cache.AdCache
import app.ad.core.model.NativeAdWrapper
import app.ad.report.AdReporter
import app.ui.tab.AdapterDataProvider
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.viewholder.CategoryGridHolder
import com.elvino.transfer.recent.viewholder.CategoryRecentHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.dorverel.share.transfer.R
import java.io.File

class RecentAdapter(context: Context, editModeViewModel: EditModeViewModel,
                    senderFileSelectedViewModel: SenderFileSelectedViewModel,
                    baseRecentFragmentVM: BaseRecentFragmentVM) : BaseRecentAdapter(context, editModeViewModel,
        senderFileSelectedViewModel, baseRecentFragmentVM), AdapterDataProvider{
    /**
     * Positions 0 and 1 are the category grid and the recent-section header; they take no entries
     * from adapterModelList.
     */
    override val headerCount: Int
        get() = 2

    /**
     * Holds the last ad taken from the cache; a rebuild that gets no new ad keeps the previous
     * one.
     */
    var iNativeAd : NativeAdWrapper? = null
    var isShowOther01 = false
    var isShowWhatsApp = false
    var isDataEmpty = true

    /**
     * Only runs when the "native_ad_category" loader says it is loaded. A returned ad is reported
     * as a success and that slot's load state is set to 0. A null ad is reported as a failure,
     * tagged "loading" when the stored state is 1 and "no_fill" otherwise.
     */
    private fun loadNativeAd(){
        val adLoader = AdCache.loaders["native_ad_category"]
        val isAdLoaded = adLoader?.isLoaded()?:false
        if(isAdLoaded) {
            AdReporter.reportResult("ad_native_show", "start", "native_ad_category", null)
            val ad = AdCache.loaders["native_ad_category"]?.ad()
            if (ad != null) {
                AdCache.loadStates["native_ad_category"] = 0
                AdReporter.reportResult("ad_native_show", "suc", "native_ad_category", null)
            } else {
                val loadState = AdCache.loadStates["native_ad_category"]
                if (loadState == 1) {
                    AdReporter.reportResult(
                        "ad_native_show",
                        "fail",
                        "native_ad_category",
                        "loading"
                    )
                } else {
                    AdReporter.reportResult(
                        "ad_native_show",
                        "fail",
                        "native_ad_category",
                        "no_fill"
                    )
                }
            }
            // Only ads of type NativeAdWrapper are kept, because only that type can be placed in
            // the list.
            if (ad is NativeAdWrapper) {
                this.iNativeAd = ad
            }
        }
    }

    override fun conventToAdapterModel(fileGroups :List<FileGroup>): List<Any> {
        loadNativeAd()
        val adapterModelList  = ArrayList<Any>()
        isDataEmpty = true
        for (index in fileGroups.indices){
            val fileGroup = fileGroups[index]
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
            when(fileGroup.fileType){
                0 ->{
                    // For example, 7 images show the first 4, and 3 images show all 3; subList is
                    // a view backed by filterList, not a copy.
                    if(filterList.size < 4){
                        fileGroup.showList = filterList
                    } else {
                        fileGroup.showList = filterList.subList(0,4)
                    }
                    // Here the row slice and the full visible list are the same list, unlike the
                    // multi-row grid in GroupRecentAdapter.
                    adapterModelList.add(ImageItem(fileGroup.showList, fileGroup.showList))
                    adapterModelList.add(PaddingItem())

                }
                1 ->{
                    if(filterList.size < 2){
                        fileGroup.showList = filterList
                    } else {
                        fileGroup.showList = filterList.subList(0,2)
                    }
                    adapterModelList.addAll(fileGroup.showList)

                }
                2 ->{
                    if(filterList.size < 2){
                        fileGroup.showList = filterList
                    } else {
                        fileGroup.showList = filterList.subList(0,2)
                    }
                    adapterModelList.addAll(fileGroup.showList)
                }
                3 ->{
                    if(filterList.size < 2){
                        fileGroup.showList = filterList
                    } else {
                        fileGroup.showList = filterList.subList(0,2)
                    }
                    adapterModelList.addAll(fileGroup.showList)
                }
                4 ->{
                    if(filterList.size < 2){
                        fileGroup.showList = filterList
                    } else {
                        fileGroup.showList = filterList.subList(0,2)
                    }
                    adapterModelList.addAll(fileGroup.showList)
                }
            }
            adapterModelList.add(DividerItem())
            // The ad goes only after the divider of the group at input index 0; if that group had
            // no existing files it was skipped by continue, and no ad is added on this rebuild.
            if(index == 0 && iNativeAd != null){
                adapterModelList.add(iNativeAd!!)
            }

        }
        // Rebuilds must run on the main thread, because .value is set directly.
        baseRecentFragmentVM.isDataEmptyLiveData.value = isDataEmpty
        return adapterModelList
    }

    override fun getItemCount(): Int {
        // Adds the two header rows to the model count, so even an empty list shows both headers.
        return (adapterModelList?.size ?: 0) + headerCount
    }

    /**
     * The two fixed positions get their own view types; every other position is left to the base
     * class.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position == 0){
            VIEW_TYPE_CATEGORY
        }else if(position == 1) VIEW_TYPE_RECENT else super.getItemViewType(position)
    }

    /**
     * Subtracts the header count before looking up the model; a FileGroup at position 2 sits at
     * list index 0.
     */
    override fun isStickyHeader(position: Int): Boolean {
        if(position < headerCount){
            return false
        }
        val item = adapterModelList[position - headerCount]
        return item is FileGroup
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The grid header gets the page view model and the two visibility flags; these flags are
        // only read here when a holder is bound.
        if(holder is CategoryGridHolder){
            holder.bind(baseRecentFragmentVM, isShowOther01, isShowWhatsApp)
        }
        if(holder is CategoryRecentHolder){
            // The recent header gets isDataEmpty, so this needs a rebuild first for the flag to
            // reflect current data.
            holder.bind(editModeViewModel!!, isDataEmpty)
        }
        super.onBindViewHolder(holder, position)
    }
    /**
     * Drops the ad row by identity (!==), so only that exact ad object is removed; it then
     * refreshes the list and clears the reference so the ad is not added again.
     */
    fun removeAdHolder(){
        val iNativeAd = this.iNativeAd
        if(iNativeAd != null){
            adapterModelList = adapterModelList.filter { it !== iNativeAd }
            notifyDataSetChanged()
            this.iNativeAd = null
        }
    }

    /**
     * Header view types inflate their own layouts; all other types are created by the base
     * adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_CATEGORY) {
            val itemView = inflater.inflate(R.layout.category_grid_header, parent, false)
            return CategoryGridHolder(itemView)
        } else if (viewType == VIEW_TYPE_RECENT) {
            val itemView = inflater.inflate(R.layout.item_recent, parent, false)
            return CategoryRecentHolder(itemView)
        }
        return super.onCreateViewHolder(parent, viewType)
    }
}
