/*
 * Shows photos and videos in a grid built from one flat list. setData replaces the list with media
 * files and adds a TYPE_SPACE marker, so the last item is a 68 dp spacer. getItemViewType and
 * getSpanSize both branch on entry class: photos and videos take one span each and anything else
 * takes two, for a grid whose span lookup calls getSpanSize. Only photo and video holders are
 * bound, and spacer and fallback holders are just created. setData does not notify the adapter, so
 * the caller must refresh it.
 */
package com.elvino.transfer.whatsapp.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.player.media.util.MediaUtilsKt.dpToPxGlobal
import app.ui.tab.AdapterDataProvider
import com.elvino.transfer.base.SpaceHolder as EmptyHolder
import com.elvino.transfer.base.SpaceHolder
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.whatsapp.adapter.holder.WADynamicImageHolder
import com.elvino.transfer.whatsapp.adapter.holder.WADynamicVideoHolder
import com.elvino.transfer.whatsapp.viewmodel.WhatsAppViewModel
import com.dorverel.share.transfer.R

class WhatsAppDynamicAdapter(
    val viewModel: WhatsAppViewModel,
    val senderFileSelectedViewModel: SenderFileSelectedViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterDataProvider {

    companion object {
        private const val TAG = "WhatsAppDynamicAdapter"
        private const val TYPE_DEFAULT = 1000
        private const val TYPE_IMAGE = 1005
        private const val TYPE_VIDEO = 1004
        private const val VIEW_TYPE_SPACE = 1001

        /**
         * Twice the width of a photo or video cell, so spacers and other non-media entries fill a
         * full row in a two-span grid.
         */
        const val SPAN_DEFAULT_SIZE = 2

        const val SPAN_IMAGE_SIZE = 1
        const val SPAN_VIDEO_SIZE = 1

        private const val TYPE_SPACE = "TYPE_SPACE"
    }

    val dataList = arrayListOf<Any>()

    override val headerCount = 0


    fun clearData() {
        dataList.clear()
    }


    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int {
        // A String other than TYPE_SPACE, or any other class, falls to TYPE_DEFAULT and gets the
        // empty-layout holder.
        val itemModel = dataList[position]
        return when (itemModel) {
            is PhotoFile -> TYPE_IMAGE
            is VideoFile -> TYPE_VIDEO
            is String -> {
                if (itemModel == TYPE_SPACE) {
                    VIEW_TYPE_SPACE
                } else {
                    TYPE_DEFAULT
                }
            }
            else -> TYPE_DEFAULT
        }
    }

    fun getSpanSize(position: Int): Int {
        // For the list [photo, video, TYPE_SPACE] this returns spans 1, 1 and 2.
        return when (dataList[position]) {
            is PhotoFile -> SPAN_IMAGE_SIZE
            is VideoFile -> SPAN_VIDEO_SIZE
            else -> SPAN_DEFAULT_SIZE
        }
    }

    override fun isStickyHeader(position: Int): Boolean {

        // Only HeaderMainModel entries pin as headers.
        return dataList[position] is HeaderMainModel<*>
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Spacer and default holders need no binding, so other types are skipped.
        when (getItemViewType(position)) {
            TYPE_IMAGE -> {
                (holder as WADynamicImageHolder).bind(
                    dataList[position] as PhotoFile,
                    senderFileSelectedViewModel
                )
            }
            TYPE_VIDEO -> {
                (holder as WADynamicVideoHolder).bind(
                    dataList[position] as VideoFile,
                    senderFileSelectedViewModel
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Photos and videos inflate the same item layout and differ only in the holder class.
            TYPE_IMAGE -> {
                WADynamicImageHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_whatsapp_dynamic, parent, false),
                    viewModel
                )
            }
            TYPE_VIDEO -> {
                WADynamicVideoHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_whatsapp_dynamic, parent, false),
                    viewModel
                )
            }
            VIEW_TYPE_SPACE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bottom_space, parent, false)
                val space = dpToPxGlobal(68)
                SpaceHolder(view, space)
            }
            else -> {
                // EmptyHolder is SpaceHolder imported under a second name, built here from the
                // view alone.
                EmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
            }
        }
    }

    fun setData(list: List<MediaFile>) {
        // Replaces the list rather than adding to it, and then adds the spacer marker at the end.
        clearData()
        dataList.addAll(list)
        dataList.add(TYPE_SPACE)
    }

    /**
     * The id is the position, so an item's id changes whenever the list shifts.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
