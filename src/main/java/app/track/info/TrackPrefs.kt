/*
 * Holds the "track_info" preferences, opened on the first init. TrackInfo calls init before every
 * read.
 */
package app.track.info

import android.content.SharedPreferences
import app.common.CommonEnv

/** The install-tracking preferences file. */
object TrackPrefs {

    @JvmField
    var prefs: SharedPreferences? = null

    @JvmStatic
    fun init() {
        if (prefs == null) prefs = CommonEnv.context.getSharedPreferences("track_info", 0)
    }
}
