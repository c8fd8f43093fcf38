/*
 * Carries the two required string navigation arguments, type and state, into the WLAN fragment and
 * converts them to and from a Bundle. toBundle writes both values under the keys "type" and
 * "state", and fromBundle reads those same keys back, so the key names in both methods must stay
 * in step. fromBundle has no defaults: it throws IllegalArgumentException when either key is
 * absent or holds null.
 */
package com.elvino.transfer.wlan

import android.os.Bundle
import androidx.navigation.NavArgs

data class MainWLANFragmentArgs(
    val type: String,
    val state: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("type", this.type)
        result.putString("state", this.state)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MainWLANFragmentArgs {
            // Sets this class's loader on the bundle before any value is read from it.
            bundle.setClassLoader(MainWLANFragmentArgs::class.java.classLoader)
            val type: String?
            if (bundle.containsKey("type")) {
                // getString returns null both for an absent key and for a stored null, so the
                // containsKey check above is what tells the two error messages apart.
                type = bundle.getString("type")
                if (type == null) {
                    throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }

            val state: String?
            if (bundle.containsKey("state")) {
                state = bundle.getString("state")
                if (state == null) {
                    throw IllegalArgumentException("Argument \"state\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"state\" is missing and does not have an android:defaultValue")
            }

            // Both values are smart-cast to non-null here, because every null path above has
            // already thrown.
            return MainWLANFragmentArgs(type, state)
        }
    }
}
