package app.util

import android.app.Activity
import android.net.Uri

/** Window and caller helpers for screens. */
object DisplayUtils {

    /** The app that started the activity, as the Uri Android reports (its package is the authority). */
    @JvmStatic
    fun getDisplayUri(activity: Activity): Uri? = activity.referrer
}
