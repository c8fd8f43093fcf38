/*
 * A video file that adds width, height and duration to the MediaFile fields. Its Parcel form puts
 * these after the base fields in a fixed order that reading and writing share.
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

class VideoFile : MediaFile {

    var width = 0
    var height = 0
    var duration: Long = 0

    constructor(path: String) : super(path)

    /**
     * The base fields are read first by super(source), then width, height and duration, in the
     * order writeToParcel uses.
     */
    constructor(source: Parcel) : super(source) {
        width = source.readInt()
        height = source.readInt()
        duration = source.readLong()
    }

    /**
     * The base fields are written first, then two ints and a long, matching the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeLong(duration)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoFile> {
            override fun createFromParcel(source: Parcel): VideoFile = VideoFile(source)
            override fun newArray(size: Int): Array<VideoFile?> = arrayOfNulls(size)
        }
    }
}
