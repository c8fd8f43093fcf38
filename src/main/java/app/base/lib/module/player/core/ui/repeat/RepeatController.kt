package app.base.lib.module.player.core.ui.repeat

import android.os.Handler
import android.os.Looper

/**
 * The A-B loop: while started it reads the playing position every 100 ms, reports it, and seeks back
 * to A once the position passes B (or lies before A).
 */
object RepeatController {

    interface RepeatListener {
        fun onProgress(startProgress: Long)
        fun getCurrentPosition(): Long
        fun seekTo(startProgress: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var tick: Runnable? = null

    @JvmStatic
    fun start(a: Long, b: Long, listener: RepeatListener) {
        stop()
        tick = object : Runnable {
            override fun run() {
                val position = listener.getCurrentPosition()
                if (position >= b || position < a) {
                    listener.seekTo(a)
                    listener.onProgress(a)
                } else {
                    listener.onProgress(position)
                }
                handler.postDelayed(this, 100)
            }
        }.also { handler.post(it) }
    }

    @JvmStatic
    fun stop() {
        tick?.let { handler.removeCallbacks(it) }
        tick = null
    }
}
