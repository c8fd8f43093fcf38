package com.dorverel.transfer.feature.player.ui.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R

/**
 * The "More" sheet's grid: each item's icon and title. The loop item shows the current loop mode
 * (0 repeat current, 1 no loop, 2 in order, 3 shuffle) and the favorite item is marked when the
 * video is a favorite.
 */
class VideoSettingAdapter(list: MutableList<VideoSettingItem>) :
    BaseQuickAdapter<VideoSettingAdapter.VideoSettingItem, BaseViewHolder>(R.layout.adapter_video_setting, list) {

    class VideoSettingItem(val iconRes: Int, val title: String)

    var isFavorite = false
    var loopMode = 0
    var currentPlayerType = 0

    override fun convert(helper: BaseViewHolder, item: VideoSettingItem) {
        val title = helper.getView<TextView>(R.id.tvTitle)
        val icon = helper.getView<ImageView>(R.id.ivIcon)
        icon.setImageResource(item.iconRes)
        icon.clearColorFilter()
        title.text = item.title
        when (item.iconRes) {
            R.drawable.video_ic_loop_none -> {
                val (res, text) = when (loopMode) {
                    0 -> R.drawable.video_ic_loop_single to R.string.video_repeat_current
                    2 -> R.drawable.video_ic_loop_order_list to R.string.video_order
                    3 -> R.drawable.video_ic_loop_shuffle to R.string.video_shuffle
                    else -> R.drawable.video_ic_loop_none to R.string.video_no_loop
                }
                icon.setImageResource(res)
                title.setText(text)
            }
            R.drawable.video_ic_movie_uncollection ->
                if (isFavorite) icon.setColorFilter(ContextCompat.getColor(mContext, R.color.player_ui_colorPrimary))
        }
    }
}
