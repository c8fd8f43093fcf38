/*
 * Reads and writes int and boolean values in the "audio_player" shared-preferences file, which is
 * opened lazily on first access. Each accessor catches and prints exceptions instead of throwing,
 * and the JvmName annotations expose them to Java as getInt, putInt, getBoolean and putBoolean.
 */
package e.a.a.a.a.c.util

import android.content.SharedPreferences
import app.common.CommonEnv
import app.common.env.prefs.SharedPrefsUtils
import app.main.modules.base.support.util.LazyUtils

object PreferenceStore {

    val preferences: SharedPreferences by LazyUtils.lazyDefault {
        SharedPrefsUtils.getPreferences(CommonEnv.appContext, "audio_player")
    }

    @JvmStatic @JvmName("getInt")
    fun getInt2(key: String?, defaultValue: Int) : Int {
        try {
            return preferences.getInt(key, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }

    @JvmStatic @JvmName("putInt")
    fun putInt2(key: String?, value: Int) {
        try {
            // apply updates the in-memory values at once and writes to disk in the background,
            // without reporting failure.
            preferences.edit()
                .putInt(key, value)
                .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic @JvmName("getBoolean")
    fun getBoolean2(key: String, defaultValue: Boolean) : Boolean {
        try {
            // A failed read returns the caller's default.
            return preferences.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
            return defaultValue
        }
    }

    @JvmStatic @JvmName("putBoolean")
    fun putBoolean2(key: String, defaultValue: Boolean) {
        try {
            preferences.edit()
                .putBoolean(key, defaultValue)
                .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
