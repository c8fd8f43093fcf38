/*
 * Carries the single required `mediaFile` navigation argument to and from a `Bundle`. The value is
 * stored under the key "mediaFile" as a `Parcelable` when `MediaFile` implements that interface,
 * or as a `Serializable` otherwise. Reading it back fails with an exception if the key is missing,
 * the type supports neither form, or the stored value is null.
 */
package com.elvino.transfer.media

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.elvino.transfer.model.MediaFile
import java.io.Serializable

data class MediaInfoFragmentArgs(val mediaFile: MediaFile) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MediaInfoFragmentArgs {
            // The class loader is set first so that values from this app's own classes can be
            // unmarshalled from the bundle.
            bundle.classLoader = MediaInfoFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("mediaFile")) {
                throw IllegalArgumentException(
                    "Required argument \"mediaFile\" is missing and does not have an android:defaultValue"
                )
            }
            if (!Parcelable::class.java.isAssignableFrom(MediaFile::class.java) &&
                !Serializable::class.java.isAssignableFrom(MediaFile::class.java)
            ) {
                throw UnsupportedOperationException("${MediaFile::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            val mediaFile = bundle.get("mediaFile") as MediaFile?
                ?: throw IllegalArgumentException("Argument \"mediaFile\" is marked as non-null but was passed a null value.")
            return MediaInfoFragmentArgs(mediaFile)
        }
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        // `Parcelable` is checked before `Serializable`, so a type that implements both is always
        // stored as a `Parcelable`.
        if (Parcelable::class.java.isAssignableFrom(MediaFile::class.java)) {
            result.putParcelable("mediaFile", this.mediaFile as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MediaFile::class.java)) {
            result.putSerializable("mediaFile", this.mediaFile as Serializable)
        } else {
            throw UnsupportedOperationException("${MediaFile::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }
}
