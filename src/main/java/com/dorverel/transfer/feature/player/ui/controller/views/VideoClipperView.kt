package com.dorverel.transfer.feature.player.ui.controller.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * The clip range over the whole video: a bar for the video, the chosen range [start, end] with a
 * handle at each end, and the playing position. Dragging a handle or the range reports the range
 * to the clip listener (mode 1 while dragging, 0 on release); dragging the position inside the
 * range reports it to the play-index listener the same way. The video's length and the longest
 * range come from the VideoRepeatView it sits in (buildClipZone).
 */
class VideoClipperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Told when the range is built. */
    interface ClipZoneCallback {
        fun onClipZoneBuilt() {}
    }

    private var clipListener: ((startMs: Long, endMs: Long, durationMs: Long, mode: Int, dragClipZone: Boolean) -> Unit)? = null
    private var playIndexListener: ((positionMs: Long, startMs: Long, endMs: Long, fromUser: Boolean, mode: Int) -> Unit)? = null
    private var ab = true
    private var durationMs = 0L
    private var maxClipMs = 0L
    private var startMs = 0L
    private var endMs = 0L
    private var progressMs = 0L
    private var dragging = NONE
    private var downX = 0f
    private val handle = resources.displayMetrics.density * 12
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setAB(ab: Boolean) {
        this.ab = ab
        invalidate()
    }

    fun setVideoClipListener(listener: (startMs: Long, endMs: Long, durationMs: Long, mode: Int, dragClipZone: Boolean) -> Unit) {
        clipListener = listener
    }

    fun setVideoPlayIndexListener(listener: (positionMs: Long, startMs: Long, endMs: Long, fromUser: Boolean, mode: Int) -> Unit) {
        playIndexListener = listener
    }

    fun buildClipZone(callback: ClipZoneCallback) {
        var view = parent
        while (view != null && view !is VideoRepeatView) view = view.parent
        (view as? VideoRepeatView)?.let {
            durationMs = it.videoDuration
            maxClipMs = it.maxClipDuration
        }
        callback.onClipZoneBuilt()
    }

    fun setClipZone(start: Long, end: Long) {
        startMs = start.coerceIn(0, durationMs)
        endMs = end.coerceIn(startMs, durationMs)
        progressMs = startMs
        post {
            invalidate()
            clipListener?.invoke(startMs, endMs, durationMs, 0, false)
        }
    }

    fun setVideoCurProgress(ms: Long) {
        progressMs = ms
        invalidate()
    }

    fun getStartDuration() = startMs

    fun getEndDuration() = endMs

    fun getStartClipX() = xOf(startMs)

    fun getEndClipX() = xOf(endMs)

    private fun xOf(ms: Long) = handle + (width - 2 * handle) * (if (durationMs > 0) ms.toFloat() / durationMs else 0f)

    private fun msOf(x: Float) = ((x - handle) / (width - 2 * handle).coerceAtLeast(1f) * durationMs).toLong().coerceIn(0, durationMs)

    override fun onDraw(canvas: Canvas) {
        val mid = height / 2f
        paint.color = Color.argb(0x66, 0xff, 0xff, 0xff)
        canvas.drawRect(handle, mid - handle / 2, width - handle, mid + handle / 2, paint)
        paint.color = if (ab) Color.rgb(0x2e, 0x9b, 0xff) else Color.rgb(0xff, 0x8a, 0x00)
        canvas.drawRect(getStartClipX(), mid - handle, getEndClipX(), mid + handle, paint)
        paint.color = Color.WHITE
        canvas.drawRect(getStartClipX() - handle / 3, 0f, getStartClipX() + handle / 3, height.toFloat(), paint)
        canvas.drawRect(getEndClipX() - handle / 3, 0f, getEndClipX() + handle / 3, height.toFloat(), paint)
        paint.color = Color.RED
        canvas.drawRect(xOf(progressMs) - 2, 0f, xOf(progressMs) + 2, height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                dragging = when {
                    abs(event.x - getStartClipX()) < handle * 2 -> START
                    abs(event.x - getEndClipX()) < handle * 2 -> END
                    abs(event.x - xOf(progressMs)) < handle -> PROGRESS
                    event.x > getStartClipX() && event.x < getEndClipX() -> ZONE
                    else -> NONE
                }
                parent?.requestDisallowInterceptTouchEvent(dragging != NONE)
                return dragging != NONE
            }
            MotionEvent.ACTION_MOVE -> move(event.x, 1)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                move(event.x, 0)
                dragging = NONE
            }
        }
        return true
    }

    /** A range no longer than the longest allowed and at least a second long. */
    private fun move(x: Float, mode: Int) {
        val ms = msOf(x)
        when (dragging) {
            START -> startMs = ms.coerceIn((endMs - maxClipMs).coerceAtLeast(0), (endMs - 1000).coerceAtLeast(0))
            END -> endMs = ms.coerceIn((startMs + 1000).coerceAtMost(durationMs), (startMs + maxClipMs).coerceAtMost(durationMs))
            ZONE -> {
                val length = endMs - startMs
                val shift = (msOf(x) - msOf(downX))
                downX = x
                startMs = (startMs + shift).coerceIn(0, durationMs - length)
                endMs = startMs + length
            }
            PROGRESS -> {
                progressMs = ms.coerceIn(startMs, endMs)
                invalidate()
                playIndexListener?.invoke(progressMs, startMs, endMs, true, mode)
                return
            }
            else -> return
        }
        if (progressMs !in startMs..endMs) progressMs = startMs
        invalidate()
        clipListener?.invoke(startMs, endMs, durationMs, mode, dragging == ZONE)
    }

    private companion object {
        const val NONE = 0
        const val START = 1
        const val END = 2
        const val ZONE = 3
        const val PROGRESS = 4
    }
}
