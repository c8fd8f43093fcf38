/*
 * Records, for each audio row, the video it was converted from and when. audioId is the primary
 * key, so each audio has at most one record, and deleting its AudioInfo row deletes it too.
 */
package com.dorverel.transfer.feature.mediadata.database.entity.audio

import androidx.room.Entity
import androidx.room.ForeignKey

@Entity(
    tableName = "mp3_convert_info",
    foreignKeys = [
        ForeignKey(
            entity = AudioInfo::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("audioId"),
            onDelete = ForeignKey.CASCADE
        )
    ],
    primaryKeys = ["audioId"]
)
data class Mp3ConvertInfo(
    var videoId: String,
    val audioId: String,
    var addDate: Long = System.currentTimeMillis()
)
