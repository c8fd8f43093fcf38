package shared.app.core.feature.tvcast.listener

import android.os.Bundle

/** The outcome of one call to the cast device. */
interface OnCastResultListener {
    fun onError(error: String?, errorCode: Int?, data: Bundle?)
    fun onSuccess(methodName: String?, data: Bundle?)
}
