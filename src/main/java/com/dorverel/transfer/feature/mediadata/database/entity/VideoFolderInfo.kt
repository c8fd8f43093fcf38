/*
 * Room row for a video folder, keyed by id, with a stored video count. path is inherited, and the
 * video list is held in memory only.
 */
package com.dorverel.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "video_folder_info")
data class VideoFolderInfo(
    @PrimaryKey var id: String,
    /** 视频数量*/
    @ColumnInfo(name = "video_count")
    var videoCount: Int = 0,
) : FileFolderInfo() {
    /**
     * Equality and hash follow path, not id. Rows with the same path but different ids are equal,
     * and two null paths are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is VideoFolderInfo) {
            return other.path == this.path
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return path?.hashCode() ?: super.hashCode()
    }

    @Ignore
    var videoInfoList: List<VideoInfo>? = null
}
