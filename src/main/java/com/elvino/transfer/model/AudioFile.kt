/*
 * Holds an audio entry on top of MediaFile, adding duration, artist, album, a loosely typed
 * thumbnail and an album id. writeToParcel appends these after the base fields, and the Parcel
 * constructor reads them in the same order, so the two must change together.
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

class AudioFile : MediaFile {

    var duration: Long = 0
    var artist: String? = null
    var album: String? = null
    var thumbnail: Any? = null
    var albumId: Long = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(duration)
        dest.writeString(artist)
        dest.writeString(album)
        dest.writeValue(thumbnail)
        dest.writeLong(albumId)
    }
    constructor(path: String) : super(path)

    constructor(source: Parcel) : super(source) {
        duration = source.readLong()
        artist = source.readString()
        album = source.readString()
        thumbnail = source.readValue(AudioFile::class.java.classLoader)
        albumId = source.readLong()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioFile> {
            override fun createFromParcel(source: Parcel): AudioFile = AudioFile(source)

            override fun newArray(size: Int): Array<AudioFile?> = arrayOfNulls(size)
        }
    }
}
