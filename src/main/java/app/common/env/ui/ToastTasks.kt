package app.common.env.ui

import android.widget.Toast
import app.common.CommonEnv
import app.player.media.util.MediaUtilsKt

/** Shows a short toast of a string resource when run on the UI thread. */
class ShortToastResTask(private val resId: Int) : Runnable {
    override fun run() {
        MediaUtilsKt.showShortToastRes(CommonEnv.context, resId)
    }
}

/** Shows a long toast of a string resource when run on the UI thread. */
class LongToastResTask(private val resId: Int) : Runnable {
    override fun run() {
        MediaUtilsKt.showLongToastRes(CommonEnv.context, resId)
    }
}

/** Shows a short toast of a text when run on the UI thread. */
class ShortToastTextTask(private val text: String?) : Runnable {
    override fun run() {
        if (!text.isNullOrBlank()) Toast.makeText(CommonEnv.context, text, Toast.LENGTH_SHORT).show()
    }
}
