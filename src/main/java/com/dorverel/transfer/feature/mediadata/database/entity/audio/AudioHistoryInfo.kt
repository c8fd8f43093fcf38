/*
 * Room entity for the audio_history_info table, one row per audio id, holding a play time in epoch
 * milliseconds.
 */
package com.dorverel.transfer.feature.mediadata.database.entity.audio

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "audio_history_info")
data class AudioHistoryInfo @JvmOverloads constructor(
    @PrimaryKey
    var audioId: String,
    @ColumnInfo(name = "play_time")
    var playTime: Long = System.currentTimeMillis()
) {
    // Entries are identified by the audio id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as AudioHistoryInfo

        // playTime is not compared, so two plays of one audio are equal.
        return audioId == other.audioId
    }

    override fun hashCode(): Int {
        return audioId.hashCode()
    }

    override fun toString(): String {
        return "AudioHistoryInfo(" +
            "audioId=$audioId, " +
            "playTime=$playTime" +
            ")"
    }
}
