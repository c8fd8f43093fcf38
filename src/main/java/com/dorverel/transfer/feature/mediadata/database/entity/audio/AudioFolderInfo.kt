/*
 * Room entity for the audio_folder_info table, keyed by id and storing an audio count, with path
 * and other fields inherited from FileFolderInfo.
 */
package com.dorverel.transfer.feature.mediadata.database.entity.audio

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.dorverel.transfer.feature.mediadata.database.entity.FileFolderInfo

@Entity(tableName = "audio_folder_info")
data class AudioFolderInfo(
    @PrimaryKey var id: String = "",

    @ColumnInfo(name = "audio_count") var audioCount: Int = 0,
) : FileFolderInfo() {

    @Ignore
    var audioInfoList: List<AudioInfo>? = null

    // Folders are identified by their path
    override fun equals(other: Any?): Boolean {
        if (other is AudioFolderInfo) {
            // Id and audioCount are not compared, so rows with different ids but one path are
            // equal.
            return other.path == path
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return path?.hashCode() ?: super.hashCode()
    }

    override fun toString(): String {
        return "AudioFolderInfo(" +
            "id=$id, " +
            "audioCount=$audioCount" +
            ")"
    }
}
