package app.player.data.prefs

/** A string setting store. */
interface StringStore {
    fun getString(key: String, defaultValue: String): String
}
