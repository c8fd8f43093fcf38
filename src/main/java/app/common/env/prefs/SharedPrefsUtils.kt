/*
 * Opens a named preferences file in private mode. All three methods return the same preferences
 * for the same context and name.
 */
package app.common.env.prefs

import android.content.Context
import android.content.SharedPreferences

/** Opens a private preferences file by name. */
object SharedPrefsUtils {

    @JvmStatic
    fun getSharedPreferences(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Delegates straight to getSharedPreferences, so the file and the mode are identical.
     */
    @JvmStatic
    fun getPreferences(context: Context, name: String): SharedPreferences = getSharedPreferences(context, name)

    @JvmStatic
    fun get(context: Context, name: String): SharedPreferences = getSharedPreferences(context, name)
}
