package com.dorverel.transfer.feature.player.ui.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import app.file.FileValidator
import app.player.local.VideoInfo2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R

/** The playlist sheet's rows: each video's name, the playing one in the accent colour. */
class VideoListAdapter : BaseQuickAdapter<VideoInfo2, BaseViewHolder>(R.layout.adapter_video_list) {

    var currentPlayingPosition = 0

    override fun convert(helper: BaseViewHolder, item: VideoInfo2) {
        val title = helper.getView<TextView>(R.id.tvVideoName)
        title.text = item.title?.takeIf { it.isNotEmpty() } ?: FileValidator.getDisplayName(item.path)
        title.setTextColor(ContextCompat.getColor(mContext,
            if (helper.adapterPosition == currentPlayingPosition) R.color.player_ui_colorPrimary else android.R.color.white))
    }
}
