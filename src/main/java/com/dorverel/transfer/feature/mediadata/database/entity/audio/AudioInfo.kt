/*
 * Describes one audio file as a Room row in audio_info and as a Parcelable that can be passed
 * between Android components. Room stores the constructor properties under snake_case columns,
 * indexed on path and parent_folder, with a fresh random UUID as the default primary key.
 * historyInfo lives only in memory. A Parcel round trip goes through writeToParcel and the Parcel
 * constructor, which must read fields in the same order they are written.
 */
package com.dorverel.transfer.feature.mediadata.database.entity.audio

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import app.media.util.MediaConfig
import com.dorverel.transfer.feature.mediadata.database.entity.FileInfo

@Entity(tableName = "audio_info", indices = [Index(value = ["path"]), Index(value = ["parent_folder"])])
data class AudioInfo(
    @PrimaryKey
    var id: String = MediaConfig.randomUuid(),
    @ColumnInfo(name = "duration_time")
    var durationTime: Long = 0,
    @ColumnInfo(name = "parent_folder")
    var parentFolder: String? = null,
    @ColumnInfo(name = "date_modify")
    var dateModify: Long = 0,
    @ColumnInfo(name = "size")
    var size: Long = 0,
    @ColumnInfo(name = "mime_type")
    var mimeType: String? = null,
    @ColumnInfo(name = "is_external_sd")
    var isExternalSD: Boolean = false,
    @ColumnInfo(name = "is_new")
    var isNew: Boolean = true,
    @ColumnInfo(name = "is_hidden")
    var isHidden: Int = 0,
    @ColumnInfo(name = "artist")
    var artist: String? = "<unknow>",
    @ColumnInfo(name = "artist_id")
    var artistId: Long = 0,
    @ColumnInfo(name = "album")
    var album: String? = "<unknow>",
    @ColumnInfo(name = "album_id")
    var albumId: Long = 0,
    @ColumnInfo(name = "no_meida")
    var noMeida: Int = 0
) : FileInfo(), Parcelable {

    @Ignore
    var historyInfo: AudioHistoryInfo? = null

    override fun getRealId(): String {
        return id
    }

    /**
     * Identity rests only on id, so two instances that differ in every other field but share an id
     * are equal. hashCode below hashes the same id, which keeps sets and maps consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is AudioInfo) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    // noMeida is not parcelled and falls back to its default
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        )


    /**
     * Writes fields in exactly the order the Parcel constructor reads them. Adding, removing or
     * reordering a write without the same change there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(id)
            writeLong(durationTime)
            writeString(parentFolder)
            writeLong(dateModify)
            writeLong(size)
            writeString(mimeType)
            // Booleans go out as a 1 or 0 byte, and the reader treats any nonzero byte as true.
            writeByte(if (isExternalSD) 1 else 0)
            writeByte(if (isNew) 1 else 0)
            writeInt(isHidden)
            writeString(artist)
            writeLong(artistId)
            writeString(album)
            writeLong(albumId)

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it, and createFromParcel simply calls the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<AudioInfo> {
        override fun createFromParcel(parcel: Parcel): AudioInfo {
            return AudioInfo(parcel)
        }

        override fun newArray(size: Int): Array<AudioInfo?> {
            return arrayOfNulls(size)
        }
    }
}
