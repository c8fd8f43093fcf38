/*
 * Holds an installable package entry on top of MediaFile, adding its package name, version name,
 * version code and a selection flag. It travels through Parcel: writeToParcel appends these four
 * fields after the base fields, and the Parcel constructor reads them back in the same order.
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

class ApkFile : MediaFile {

    var packageName: String = ""
    var version: String = ""
    var versionCode: Long = 0
    var isSelected = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(packageName)
        dest.writeString(version)
        dest.writeLong(versionCode)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    constructor(path: String) : super(path)

    /**
     * Reads must follow the write order exactly. A null string read back becomes the text "null"
     * through toString().
     */
    constructor(source: Parcel) : super(source) {
        packageName = source.readString().toString()
        version = source.readString().toString()
        versionCode = source.readLong()
        isSelected = source.readInt() != 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ApkFile> {
            override fun createFromParcel(source: Parcel): ApkFile = ApkFile(source)

            override fun newArray(size: Int): Array<ApkFile?> = arrayOfNulls(size)
        }
    }
}
