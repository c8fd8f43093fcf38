/*
 * A MediaFile addressed by its path. It adds accessors for the name, the extension and the
 * modification date, and a Parcelable creator that rebuilds it from a Parcel.
 */
package app.files.model

import android.os.Parcel
import android.os.Parcelable
import app.common.FileTypeChecker
import com.elvino.transfer.model.MediaFile
import java.io.File

/** A file on the device's storage, given by its path (relative to parentPath when that is set). */
class LocalFile : MediaFile {

    /**
     * With a parent, File joins the two, e.g. "/sdcard" and "a.mp4" give "/sdcard/a.mp4"; a null
     * parent keeps path unchanged.
     */
    constructor(parentPath: String?, path: String) : super(if (parentPath == null) path else File(parentPath, path).path)

    constructor(source: Parcel) : super(source)

    val fileName: String
        get() = name

    val extension: String
        get() = FileTypeChecker.extensionOf(name)

    fun path(): String = path

    /**
     * Reads and writes the inherited modifyDate.
     */
    var lastModified: Long
        get() = modifyDate
        set(value) {
            modifyDate = value
        }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocalFile> {
            override fun createFromParcel(source: Parcel): LocalFile = LocalFile(source)
            override fun newArray(size: Int): Array<LocalFile?> = arrayOfNulls(size)
        }
    }
}
