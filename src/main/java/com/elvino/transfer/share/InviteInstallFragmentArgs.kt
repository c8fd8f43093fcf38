/*
 * Reads the invite page's required "from" string out of a navigation Bundle; if it is absent,
 * requireNotNull throws IllegalArgumentException.
 */
package com.elvino.transfer.share

import android.os.Bundle
import androidx.navigation.NavArgs

/** The invite page's argument: the page it was opened from. */
data class InviteInstallFragmentArgs(val from: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InviteInstallFragmentArgs {
            bundle.setClassLoader(InviteInstallFragmentArgs::class.java.classLoader)
            val from = requireNotNull(bundle.getString("from")) { "Required argument \"from\" is missing" }
            return InviteInstallFragmentArgs(from)
        }
    }
}
