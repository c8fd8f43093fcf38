package e.a.a.a.a.c.util

import android.content.SharedPreferences
import app.main.modules.base.env.CommonEnv
import app.main.modules.base.env.prefs.SharedPrefsUtils
import app.main.modules.base.support.util.LazyUtils

object PreferenceStore {

    /**
     * The "audio_player" file is opened on first access, not when the object loads.
     */
    val preferences: SharedPreferences by LazyUtils.lazyDefault {
        SharedPrefsUtils.getPreferences(CommonEnv.appContext, "audio_player")
    }

    /**
     * When the read fails, this returns 0 rather than defaultValue, unlike getBoolean2.
     */
    fun getInt2(key: String?, defaultValue: Int) : Int {
        try {
            return preferences.getInt(key, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }

    /**
     * apply() writes to disk asynchronously, so this catch covers only errors raised while
     * editing.
     */
    fun putInt2(key: String?, value: Int) {
        try {
            preferences.edit()
                .putInt(key, value)
                .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getBoolean2(key: String, defaultValue: Boolean) : Boolean {
        try {
            return preferences.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
            return defaultValue
        }
    }

    /**
     * The second argument is the value that gets written, not a fallback.
     */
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
