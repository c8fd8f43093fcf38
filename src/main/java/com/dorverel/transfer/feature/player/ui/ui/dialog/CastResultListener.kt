/*
 * Reacts to cast command results by showing a toast only when the error is NOT_SUPPORT; other
 * errors and all successes are ignored.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.os.Bundle
import com.player.ui.R
import e.a.a.a.a.c.util.ToastUtils
import shared.app.core.feature.tvcast.listener.OnCastResultListener

class CastResultListener : OnCastResultListener{
    override fun onError(error: String?, errorCode: Int?,data: Bundle?) {
        when (error) {
            "NOT_SUPPORT" -> {
                ToastUtils.showStringRes(R.string.tv_cast_device_wifi_not_support)
            }
        }
    }

    override fun onSuccess(methodName: String?, data: Bundle?) {

    }
}
