/*
 * Carries one tab index between navigation destinations, stored in a Bundle under "tabIndex".
 */
package com.elvino.transfer.whatsapp.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class CategoryOther02FragmentArgs(
        val tabIndex: Int = 0
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("tabIndex", this.tabIndex)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CategoryOther02FragmentArgs {
            bundle.setClassLoader(CategoryOther02FragmentArgs::class.java.classLoader)
            // A missing key falls back to 0, the same as the constructor default.
            return CategoryOther02FragmentArgs(
                    if (bundle.containsKey("tabIndex")) bundle.getInt("tabIndex") else 0
            )
        }
    }
}
