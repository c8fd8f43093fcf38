package core.util

import android.app.Activity
import android.content.Context

object ContextChecks {
    /** True for no context, or an activity that is finishing or gone. */
    @JvmStatic
    fun isUnavailable(context: Context?): Boolean =
        context == null || (context is Activity && (context.isFinishing || context.isDestroyed))
}
