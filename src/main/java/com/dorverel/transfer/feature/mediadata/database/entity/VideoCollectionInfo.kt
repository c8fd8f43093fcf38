/*
 * Room row marking a video as collected. It is keyed by video id, so each video has at most one
 * row.
 */
package com.dorverel.transfer.feature.mediadata.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 收藏信息
 * @param videoId 视频id
 */
@Entity(tableName = "video_collection_info")
data class VideoCollectionInfo(
  @PrimaryKey
  var videoId: String,
  /** 收藏时间*/
  @ColumnInfo(name = "collection_time")
  var collectionTime: Long,
) {
  /**
   * Stamps the current time in milliseconds.
   */
  constructor(videoId: String) : this(videoId, System.currentTimeMillis())
}
