/*
 * Join row linking a playlist id to a video id, with one row per pair. Deleting a playlist removes
 * its rows by cascade, and both columns are indexed for lookup in either direction.
 */
package com.dorverel.transfer.feature.mediadata.database.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
  tableName = "playlist_video_cross_ref",
  primaryKeys = ["playlistId", "videoId"],
  foreignKeys = [
    ForeignKey(
      entity = Playlist::class,
      parentColumns = ["id"],
      childColumns = ["playlistId"],
      onDelete = ForeignKey.CASCADE,
    )
  ],
  indices = [Index("playlistId"), Index("videoId")],
)
data class PlaylistCrossRef(
  val playlistId: String,
  val videoId: String,
  var addDate: Long = System.currentTimeMillis(),   // 添加进播放列表的时间
  var playOrder: Int = 0,
)
