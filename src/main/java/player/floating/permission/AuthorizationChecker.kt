package player.floating.permission

import android.content.Context
import android.os.Build
import android.provider.Settings

/** Whether the app may draw the float window over other apps. */
object AuthorizationChecker {
    /** Set when the user chose not to be asked again in this session. */
    @JvmField var skipAuth = false

    @JvmStatic
    fun isAuthorized(context: Context?): Boolean =
        context != null && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context))
}
