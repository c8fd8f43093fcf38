package com.dorverel.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Room table video_info: one row per known video file or stream, found by id or path.
 */
@Entity(tableName = "video_info", indices = [Index(value = ["path"]), Index(value = ["parent_folder"])])
data class VideoInfo(
    @PrimaryKey
    var id: String,
    @ColumnInfo(name = "duration_time")
    var durationTime: Long = 0,
    @ColumnInfo(name = "parent_folder")
    var parentFolder: String? = null,
    @ColumnInfo(name = "date_modify")
    var dateModify: Long = 0,
    @ColumnInfo(name = "resolution")
    var resolution: String? = null,
    @ColumnInfo(name = "width")
    var width: Int = 0,
    @ColumnInfo(name = "height")
    var height: Int = 0,
    @ColumnInfo(name = "rotation_degrees")
    var rotationDegrees: Int = 0,
    @ColumnInfo(name = "size")
    var size: Long = 0,
    @ColumnInfo(name = "mime_type")
    var mimeType: String? = null,
    @ColumnInfo(name = "is_external_sd")
    var isExternalSD: Boolean = false,
    @ColumnInfo(name = "is_encrpypted")
    var isEncrpypted: Boolean? = null,
    @ColumnInfo(name = "is_new")
    var isNew: Boolean = true,
    @ColumnInfo(name = "is_load_detail")
    var isLoadDetail: Boolean = false,
    @ColumnInfo(name = "audio_path")
    var audioPath: String? = null,
    @ColumnInfo(name = "thumbnail_path")
    var thumbnailPath: String? = null,
    @ColumnInfo(name = "is_hidden")
    var isHidden: Int = 0,
    @ColumnInfo(name = "no_meida")
    var noMeida: Int = 0,
) : FileInfo() {

    /** 播放记录, attached when the row is read; not a column. */
    @Ignore
    var historyInfo: VideoHistoryInfo? = null

    override fun getRealId(): String {
        return id
    }

    /**
     * Identity is the id alone, so an updated copy replaces the old one in lists.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is VideoInfo) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * A video of a playlist together with its cross-ref row (add date, play order).
     */
    data class VideoInfoInPlaylist(
        @Embedded val videoInfo: VideoInfo,
        @Embedded val playlistCrossRef: PlaylistCrossRef,
    )
}
