/*
 * A named list of media files that can be sent inside a Parcel or Bundle. Files are added one by
 * one through addAlbumFile and read back through files().
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

/** A named group of media files, such as an album or a folder. */
class MediaFolder : Parcelable {

    val name: String
    /**
     * This is the only store of files; files() exposes the same list typed as read-only.
     */
    private val mediaFiles = ArrayList<MediaFile>()

    constructor(name: String) {
        this.name = name
    }

    constructor(source: Parcel) {
        name = source.readString() ?: ""
        // readList appends into the empty list, using the MediaFile class loader to find each
        // element's class.
        source.readList(mediaFiles as List<*>, MediaFile::class.java.classLoader)
    }

    /**
     * This returns the live list, not a copy, so later adds show through it.
     */
    fun files(): List<MediaFile> = mediaFiles

    fun addAlbumFile(file: MediaFile) {
        mediaFiles.add(file)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // writeList stores each element's class name, so PhotoFile and VideoFile items are read
        // back as those subclasses with their extra fields.
        dest.writeList(mediaFiles as List<*>)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaFolder> {
            override fun createFromParcel(source: Parcel): MediaFolder = MediaFolder(source)
            override fun newArray(size: Int): Array<MediaFolder?> = arrayOfNulls(size)
        }
    }
}
