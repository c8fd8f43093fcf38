/*
 * Turns a list of FileGroup data into RecyclerView rows and picks a layout and view holder for
 * each row by the model's runtime type. Subclasses flatten the groups into adapterModelList
 * through conventToAdapterModel and supply headerCount. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read adapterModelList at position minus headerCount, so they depend on that
 * list staying in step with the item count. Either notify method rebuilds the list before asking
 * the RecyclerView to refresh. Holders receive the shared edit-mode, selection and fragment view
 * models, so each row's state follows them.
 */
package com.elvino.transfer.recent

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ad.core.model.NativeAdWrapper
import app.files.model.LocalFile
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.recent.viewholder.CategoryAdHolder
import com.elvino.transfer.recent.viewholder.CategoryApkHolder
import com.elvino.transfer.recent.viewholder.CategoryDividerHolder
import com.elvino.transfer.recent.viewholder.CategoryDocsHolder
import com.elvino.transfer.recent.viewholder.CategoryGroupHolder
import com.elvino.transfer.recent.viewholder.CategoryImageHolder
import com.elvino.transfer.recent.viewholder.CategoryImagePaddingHolder
import com.elvino.transfer.recent.viewholder.CategoryMusicHolder
import com.elvino.transfer.recent.viewholder.CategoryVideoHolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.dorverel.share.transfer.R
import com.elvino.transfer.listener.OnItemClickListener

/**
 * Not every holder gets all three view models: the group, video and image holders take all three,
 * while the music, apk and docs holders take only edit mode and selection.
 */
abstract class BaseRecentAdapter(context: Context, open var editModeViewModel: EditModeViewModel, var senderFileSelectedViewModel: SenderFileSelectedViewModel, var baseRecentFragmentVM: BaseRecentFragmentVM) : BaseAdapter(context) {

    /**
     * PaddingItem and DividerItem carry no data, because their type alone selects the
     * image-padding or divider row, and onBindViewHolder binds nothing for them.
     */
    class PaddingItem()

    class DividerItem()

    /**
     * Both lists are passed to CategoryImageHolder.bind unchanged, so a single row shows a set of
     * images.
     */
    class ImageItem(var images: List<BaseFile>, var showList: List<BaseFile>) {}

    /**
     * These ids join getItemViewType to onCreateViewHolder, so both must use the same values. A
     * model that matches none of the type checks keeps VIEW_TYPE_CATEGORY (0), and
     * onCreateViewHolder then falls back to a group row for it.
     */
    val VIEW_TYPE_CATEGORY = 0
    val VIEW_TYPE_RECENT = 1
    val VIEW_TYPE_GROUP = 2
    val VIEW_TYPE_MUSIC = 3
    val VIEW_TYPE_VIDEO = 4
    val VIEW_TYPE_IMAGE = 5
    val VIEW_TYPE_APP = 6
    val VIEW_TYPE_DOCS = 7
    val VIEW_TYPE_DIVIDER = 8
    val VIEW_TYPE_IMAGE_PADDING = 9
    val VIEW_TYPE_AD = 10

    override fun getItemViewType(position: Int): Int {

        var viewType = VIEW_TYPE_CATEGORY

        // Rows before headerCount are headers, so position is shifted into adapterModelList;
        // a position below the header count would give a negative index. The first matching check
        // wins.
        if (adapterModelList[position - headerCount] is FileGroup) viewType = VIEW_TYPE_GROUP
        else if (adapterModelList[position - headerCount] is AudioFile) viewType = VIEW_TYPE_MUSIC
        else if (adapterModelList[position - headerCount] is VideoFile) viewType = VIEW_TYPE_VIDEO
        else if (adapterModelList[position - headerCount] is ImageItem) viewType = VIEW_TYPE_IMAGE
        else if (adapterModelList[position - headerCount] is ApkFile) viewType = VIEW_TYPE_APP
        else if (adapterModelList[position - headerCount] is LocalFile) viewType = VIEW_TYPE_DOCS
        else if (adapterModelList[position - headerCount] is PaddingItem) viewType = VIEW_TYPE_IMAGE_PADDING
        else if (adapterModelList[position - headerCount] is DividerItem) viewType = VIEW_TYPE_DIVIDER
        else if (adapterModelList[position - headerCount] is NativeAdWrapper) viewType = VIEW_TYPE_AD
        return viewType
    }

    /**
     * Kept so notifyDataChanged can rebuild the rows without new input. If this is set to null,
     * the !! in notifyDataChanged throws.
     */
    var fileGroupList: List<FileGroup>? = ArrayList()
    /**
     * Flattened rows built from fileGroupList. Each entry is one of the model types tested in
     * getItemViewType.
     */
    var adapterModelList: List<Any> = ArrayList()
    var onAdItemClickListener: OnItemClickListener<NativeAdWrapper>? = null

    /**
     * Number of leading positions that are not backed by adapterModelList. For example, with
     * headerCount 1, position 3 reads adapterModelList[2].
     */
    abstract val headerCount: Int

    abstract fun conventToAdapterModel(fileGroupList: List<FileGroup>): List<Any>

    /**
     * Runs the conversion again on the last stored groups and then refreshes every row, so rows
     * that depend on state outside the data show the new result.
     */
    fun notifyDataChanged() {
        adapterModelList = conventToAdapterModel(fileGroupList!!)
        super.notifyDataSetChanged()
    }

    override fun notifyDataSetChanged(dataList: List<FileGroup>) {
        // The groups are stored before conversion so that a later notifyDataChanged rebuilds from
        // this same data.
        this.fileGroupList = dataList
        adapterModelList = conventToAdapterModel(dataList)
        super.notifyDataSetChanged()
    }

    /**
     * Each check stands alone, and only the holder whose type matches does any work. Divider and
     * padding holders get no bind call. The music holder also receives the model index, which is
     * the position minus headerCount.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CategoryGroupHolder) {
            val group = adapterModelList[position - headerCount] as FileGroup
            holder.bind(group, editModeViewModel, senderFileSelectedViewModel, baseRecentFragmentVM)
        }
        if (holder is CategoryMusicHolder) {
            val music = adapterModelList[position - headerCount] as AudioFile
            holder.bind(music, position - headerCount, editModeViewModel, senderFileSelectedViewModel)
        }
        if (holder is CategoryVideoHolder) {
            val video = adapterModelList[position - headerCount] as VideoFile
            holder.bind(video, editModeViewModel, senderFileSelectedViewModel, baseRecentFragmentVM)
        }
        if (holder is CategoryImageHolder) {
            val image = adapterModelList[position - headerCount] as ImageItem
            holder.bind(image.images, image.showList, editModeViewModel, senderFileSelectedViewModel, baseRecentFragmentVM)
        }
        if (holder is CategoryApkHolder) {
            val apk = adapterModelList[position - headerCount] as ApkFile
            holder.bind(apk, editModeViewModel, senderFileSelectedViewModel)
        }
        if (holder is CategoryDocsHolder) {
            val doc = adapterModelList[position - headerCount] as LocalFile
            holder.bind(doc, editModeViewModel, senderFileSelectedViewModel)
        }
        if (holder is CategoryAdHolder) {
            val itemModel = adapterModelList[position - headerCount] as NativeAdWrapper
            holder.bind(itemModel)
        }
    }

    /**
     * The ad holder takes onAdItemClickListener when it is created, so the listener has to be set
     * before ad rows are built. Holders that already exist keep the value they were given.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder

        if (viewType == VIEW_TYPE_GROUP) {
            val itemView = inflater.inflate(R.layout.item_menu_main, parent, false)
            holder = CategoryGroupHolder(itemView)
        } else if (viewType == VIEW_TYPE_MUSIC) {
            val itemView = inflater.inflate(R.layout.category_item_media, parent, false)
            holder = CategoryMusicHolder(itemView)
        } else if (viewType == VIEW_TYPE_VIDEO) {
            val itemView = inflater.inflate(R.layout.category_item_video, parent, false)
            holder = CategoryVideoHolder(itemView)
        } else if (viewType == VIEW_TYPE_IMAGE) {
            val itemView = inflater.inflate(R.layout.category_item_images, parent, false)
            holder = CategoryImageHolder(itemView)
        } else if (viewType == VIEW_TYPE_APP) {
            val itemView = inflater.inflate(R.layout.category_item_apk, parent, false)
            holder = CategoryApkHolder(itemView)
        } else if (viewType == VIEW_TYPE_DOCS) {
            val itemView = inflater.inflate(R.layout.category_item_docs, parent, false)
            holder = CategoryDocsHolder(itemView)
        } else if (viewType == VIEW_TYPE_DIVIDER) {
            val itemView = inflater.inflate(R.layout.category_item_divider, parent, false)
            holder = CategoryDividerHolder(itemView)
        } else if (viewType == VIEW_TYPE_IMAGE_PADDING) {
            val itemView = inflater.inflate(R.layout.category_item_image_padding, parent, false)
            holder = CategoryImagePaddingHolder(itemView)
        } else if (viewType == VIEW_TYPE_AD) {
            val view = inflater.inflate(R.layout.layout_native_ad_item, parent, false)
            holder = CategoryAdHolder(view, onAdItemClickListener)
        } else {
            val itemView = inflater.inflate(R.layout.item_menu_main, parent, false)
            holder = CategoryGroupHolder(itemView)
        }

        return holder
    }

}
