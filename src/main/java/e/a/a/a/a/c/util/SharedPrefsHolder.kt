/*
 * Holds one process-wide SharedPreferences reference, null until some caller assigns it.
 */
package e.a.a.a.a.c.util

import android.content.SharedPreferences

object SharedPrefsHolder {

    @JvmField
    var prefs: SharedPreferences? = null

}
