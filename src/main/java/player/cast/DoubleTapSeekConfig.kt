/*
 * Reads the double-tap seek length once from preferences, defaulting to 10, and caches it; -1
 * marks it as not read yet.
 */
package player.cast

import media.engine.util.LazyUtils

object DoubleTapSeekConfig {
    private var seekSeconds: Int = -1

    @JvmStatic
    fun getSeekSeconds(): Int {
        var seekSeconds1 = seekSeconds
        if (seekSeconds1 == -1) {
            seekSeconds1 = LazyUtils.getInt("doube_tap_seek", 10)
            seekSeconds = seekSeconds1
        }
        return seekSeconds1
    }
}
