package com.dorverel.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 视频播放记录: position, play time and the subtitle, decoder and audio track chosen for a video.
 */
@Entity(tableName = "video_history_info")
data class VideoHistoryInfo @JvmOverloads constructor(
    @PrimaryKey
    var videoId: String,
    @ColumnInfo(name = "current_pos")
    var currentPos: Long = 0,
    @ColumnInfo(name = "play_time")
    var playTime: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "subbtitle_path")
    var subbtitlePath: String? = null,
    @ColumnInfo(name = "subbtitle_offset")
    var subbtitleOffset: Long? = null,
    @ColumnInfo(name = "subbtitle_text_size")
    var subbtitleTextSize: Int? = null,
    @ColumnInfo(name = "subttitle_color")
    var subttitleColor: Int? = null,
    @ColumnInfo(name = "video_mode")
    var videoMode: Int? = null,
    @ColumnInfo(name = "decoder_type")
    var decoderType: Int? = null,
    @ColumnInfo(name = "select_subtitle_id_or_path")
    var selectSubtitleIdOrPath: String? = null,
    @ColumnInfo(name = "audio_track_id")
    var audioTrackId: String? = null,
)
