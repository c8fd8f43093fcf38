/*
 * A file record that can be put in a Parcel, carrying path, name, MIME type, size and dates.
 * Subclasses add their own fields after these, so the read order in the Parcel constructor and the
 * write order in writeToParcel must stay the same. Equality and hash use only the path, together
 * with the runtime class.
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/** A file with its media facts; two MediaFiles with one path are the same file. */
open class MediaFile : BaseFile, Parcelable {

    var path: String
    var name: String = ""
    var mimeType: String = ""
    var size: Long = 0
    var createDate: Long = 0
    var modifyDate: Long = 0

    override val filePath: String
        get() = path

    constructor(path: String) {
        this.path = path
        // The name is the last path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
        name = File(path).name
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, and a null string comes back
     * as "".
     */
    constructor(source: Parcel) {
        path = source.readString() ?: ""
        name = source.readString() ?: ""
        mimeType = source.readString() ?: ""
        size = source.readLong()
        createDate = source.readLong()
        modifyDate = source.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(name)
        dest.writeString(mimeType)
        dest.writeLong(size)
        dest.writeLong(createDate)
        dest.writeLong(modifyDate)
    }

    override fun describeContents(): Int = 0

    /**
     * The runtime classes must match too, so a PhotoFile and a plain MediaFile with the same path
     * are not equal; hashCode uses the path alone, which stays consistent with this.
     */
    override fun equals(other: Any?): Boolean = other is MediaFile && other.javaClass == javaClass && other.path == path

    override fun hashCode(): Int = path.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaFile> {
            override fun createFromParcel(source: Parcel): MediaFile = MediaFile(source)
            override fun newArray(size: Int): Array<MediaFile?> = arrayOfNulls(size)
        }
    }
}
