/*
 * Navigation arguments for the group-recent screen, carrying one required, non-null group path
 * under the "groupPath" key. toBundle writes the bundle and fromBundle reads it back, throwing
 * IllegalArgumentException when the key is absent or its value is null.
 */
package com.elvino.transfer.recent

import android.os.Bundle
import androidx.navigation.NavArgs

data class GroupRecentFragmentArgs(

        val groupPath: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("groupPath", this.groupPath)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GroupRecentFragmentArgs {
            // The classloader is set on the bundle before any value is read from it.
            bundle.classLoader = GroupRecentFragmentArgs::class.java.classLoader
            val __groupPath : String
            if (bundle.containsKey("groupPath")) {
                __groupPath = bundle.getString("groupPath") ?:
                        throw IllegalArgumentException("Argument \"groupPath\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"groupPath\" is missing and does not have an android:defaultValue")
            }
            return GroupRecentFragmentArgs(__groupPath)
        }
    }
}
