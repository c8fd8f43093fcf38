package app.share.core.invite

import common.prefs.PrefStore

/** Whether the invite page's Bluetooth share has not been used yet (its first use explains it in a dialog). */
object FirstShareFlag {
    private const val KEY = "first_bluetooth_share"

    var isFirst: Boolean
        get() = PrefStore.getBoolean(KEY, "key", "spfile", 0, KEY, true)
        set(value) = PrefStore.putBoolean(KEY, "key", "spfile", 0, KEY, value)
}
