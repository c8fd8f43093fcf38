/*
 * Returns the value of a color resource for the given context, through ContextCompat.
 */
package app.skin

import android.content.Context
import androidx.core.content.ContextCompat

object ResourceUtil {
    @JvmStatic
    fun getColor(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)
}
