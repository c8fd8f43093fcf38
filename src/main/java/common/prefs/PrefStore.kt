package common.prefs

import app.common.CommonEnv

/**
 * Boolean settings. Of the six arguments the third is the preferences file, the fourth its mode and
 * the fifth the key; the first two name the caller's entry and are not stored.
 */
object PrefStore {

    @JvmStatic
    fun getBoolean(name: String, kind: String, file: String, mode: Int, key: String, defaultValue: Boolean): Boolean =
        CommonEnv.context.getSharedPreferences(file, mode).getBoolean(key, defaultValue)

    @JvmStatic
    fun putBoolean(name: String, kind: String, file: String, mode: Int, key: String, value: Boolean) {
        CommonEnv.context.getSharedPreferences(file, mode).edit().putBoolean(key, value).apply()
    }
}
