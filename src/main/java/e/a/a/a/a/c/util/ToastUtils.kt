/*
 * Shows toasts from a shared context and throttles them on the main handler. Within 2000 ms of the
 * last shown toast, a request repeating the last message is dropped, and a different message is
 * still shown. Every overload ends in showToast.
 */
package e.a.a.a.a.c.util

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import androidx.annotation.StringRes

import app.common.CommonEnv
import app.common.env.device.thread.ThreadUtils

@SuppressLint("StaticFieldLeak")
object ToastUtils {

    /**
     * Captured once from CommonEnv.getContext() and held for the object's lifetime.
     */
    private val context = CommonEnv.getContext()

    private var lastRequestTime: Long = 0
    private var lastShownTime: Long = 0
    private var lastMessage: String? = null

    @JvmStatic
    fun showStringRes(@StringRes id: Int) {
        showToast(context.resources.getString(id))
    }

    @JvmStatic
    fun show(@StringRes id: Int) = showStringRes(id)

    @JvmStatic
    fun show(@StringRes id: Int, context: Context, duration: Int) {
        showToast(context.getString(id), duration)
    }

    @JvmStatic
    fun show(@StringRes id: Int, args: Array<Any>, context: Context, duration: Int) {
        showToast(context.getString(id, *args), duration)
    }

    @JvmStatic
    fun showShort(text: String) = showToast(text)

    @JvmStatic
    fun showLong(string: String) {
        showToast(string, Toast.LENGTH_LONG)
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        // The throttle state is read and written only inside runnables posted to mainHandler.
        ThreadUtils.mainHandler.post(Runnable {
            lastRequestTime = System.currentTimeMillis()

            // Example: "A" shown at 0 ms. At 1500 ms, a second "A" is dropped and "B" is shown,
            // which moves lastShownTime to 1500.
            if (lastRequestTime - lastShownTime > 2000) {
                Toast.makeText(context, text, duration).show()
                lastMessage = text
                lastShownTime = System.currentTimeMillis()
            } else if (!TextUtils.isEmpty(lastMessage) && text != lastMessage) {
                lastMessage = text
                Toast.makeText(context, text, duration).show()
                lastShownTime = lastRequestTime
            }
        })
    }
}
