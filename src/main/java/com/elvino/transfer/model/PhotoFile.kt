/*
 * A photo file that adds width, height and orientation to the MediaFile fields. It puts them in a
 * Parcel after the base fields and reads them back in the same order.
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

class PhotoFile : MediaFile {

    var width = 0
    var height = 0
    var orientation = 0

    constructor(path: String) : super(path)

    /**
     * The base fields are read first by super(source), then the three ints in the order
     * writeToParcel writes them.
     */
    constructor(source: Parcel) : super(source) {
        width = source.readInt()
        height = source.readInt()
        orientation = source.readInt()
    }

    /**
     * The base fields are written first, then width, height and orientation, matching the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(orientation)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoFile> {
            override fun createFromParcel(source: Parcel): PhotoFile = PhotoFile(source)
            override fun newArray(size: Int): Array<PhotoFile?> = arrayOfNulls(size)
        }
    }
}
