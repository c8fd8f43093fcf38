/*
 * Room row for a playlist. The video and audio lists are attached in memory and are not stored.
 * The no-argument constructor gives a random UUID from MediaConfig and an empty name and cover.
 * All other fields keep their defaults: the current time, sort type 5, descending order and the
 * video type.
 */
package com.dorverel.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.media.util.MediaConfig
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo
import media.model.MediaType

@Entity(tableName = "video_play_list")
data class Playlist(
  @PrimaryKey var id: String,
  @ColumnInfo(name = "name") var name: String,
  @ColumnInfo(name = "cover") var cover: String = "",
  @ColumnInfo(name = "dateAdd") var dateAdd: Long = System.currentTimeMillis(),
  // 默认按播放列表时间排序 (PLAYLIST_TIME)
  @ColumnInfo(name = "sortType") var sortType: Int = 5,
  @ColumnInfo(name = "is_desc")
  var isDesc: Boolean = true,
  // 播放列表的最后一个视频播放记录
  @ColumnInfo(name = "last_play_video_id")
  var lastPlayVideoId: String? = null,
  @ColumnInfo(name = "file_type")
  // 默认为视频播放列表
  var fileType: Int? = MediaType.VIDEO.code,
  @ColumnInfo(name = "description")
  var description: String? = null,
  @Ignore var videoList: List<VideoInfo>? = null,
  @Ignore var audioList: List<AudioInfo>? = null,
) {
  constructor() : this(MediaConfig.randomUuid(), "", "")

  /**
   * Identity is the id alone. Two copies with different names, lists or sort settings therefore
   * compare equal and hash alike, replacing the data-class equality over every constructor field.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as Playlist
    return id == other.id
  }

  override fun hashCode(): Int {
    return id.hashCode()
  }
}
