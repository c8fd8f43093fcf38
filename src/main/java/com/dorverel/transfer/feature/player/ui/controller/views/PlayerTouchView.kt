/*
 * Turns touches on the player surface into callbacks on mIControllerTouchCallBack. Each event goes
 * to mGestureDetector first for single and double taps; events it does not consume go to a pinch
 * tracker and then to a swipe state machine. In that machine, the first move past
 * touchSeekDistance locks one of brightnessSwipe, volumeSwipe or progressSwipe until ACTION_UP or
 * ACTION_CANCEL. downX and downY are re-anchored as each swipe advances, and brightnessValue,
 * downSoundProgress and seekRatio carry the running value between moves. setSessionTag must run
 * before any touch arrives because mPlayerPresenter is lateinit, and both callback fields must be
 * set because several paths dereference them with !!.
 */
package com.dorverel.transfer.feature.player.ui.controller.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import app.util.AppHelper
import app.media.player.MediaPlayerController
import app.player.media.util.MediaUtilsKt as LazyUtils
import player.presenter.PlayerPresenter
import app.volume.BrightnessUtils
import app.volume.VolumeUtils
import app.player.control.PlaybackControl
import app.player.media.util.MediaUtilsKt.isRtlLayout
import com.player.ui.R
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

class PlayerTouchView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
    defStyle: Int = 0
) :
    FrameLayout(context, attributeSet, defStyle) {
    /**
     * Duration in float form, cached when a progress swipe starts; the seek math and
     * updateProgress use it.
     */
    private var videoDuration: Float = 0F
    /**
     * Position at ACTION_DOWN; each reported seek offset is measured from here.
     */
    private var seekStartPos: Long = 0L
    /**
     * Last position passed to updateProgress; a new location is reported only if it moves in the
     * swipe's direction from this value.
     */
    private var lastSeekPos: Long = 0L
    /**
     * Own finger count: set to 1 on ACTION_DOWN, changed on pointer down and up, and reset to 0 on
     * up or cancel.
     */
    private var pointerCount: Int = 0
    /**
     * Finger spacing at the last zoom step; 0 means no pinch has started in this gesture.
     */
    private var pinchDistance: Float = 0F
    var videoType: Int = 0
    /**
     * When true, taps are consumed with no callback and the swipe path returns false.
     */
    private var closeGesture: Boolean = false
    /**
     * Caps how far one swipe may seek past seekStartPos and, for longer videos, scales swipe
     * sensitivity down.
     */
    var MAX_TIME: Float = 120000f
    private lateinit var mPlayerPresenter: PlayerPresenter
    var lastAction: String? = null
    var lastChangeActionTime: Long? = null
    var doubleClick: Boolean = false

    /**
     * Movement in pixels on either axis that a finger must exceed before a swipe type is chosen.
     */
    private var touchSeekDistance: Int =
        context.resources.getDimensionPixelSize(R.dimen.touch_seek_distance)
    var mIControllerTouchCallBack: PlaybackControl? = null
    var mOnControllerListener: MediaPlayerController? = null
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var startX: Float = 0f
    private var startY: Float = 0f

    /**
     * Blocks double taps, pinches and all swipe movement handling.
     */
    var screenLock = false
    private var volumeSwipe = false
    @JvmField var progressSwipe = false
    private var brightnessSwipe = false

    /**
     * Volume as a percent accumulator, clamped by VolumeUtils.clampPercent on each move.
     */
    private var downSoundProgress: Float = 0f
    /**
     * Seek position as per mille of the duration, kept between 0 and 1000.
     */
    private var seekRatio: Float = 0f
    /**
     * Brightness as per mille of BrightnessUtils.getMaxBrightness(), kept between 0 and 1000.
     */
    private var brightnessValue: Float = 0f
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * Last brightness level sent to setSize; later updates must move past it in the finger's
     * direction.
     */
    private var lastBrightnessLevel: Int = 0

    private val minZoom: Float = 0.25f
    private val maxZoom: Float = 6.0f

    /**
     * Spacing change in pixels a pinch must exceed before zoomProcess moves; set in init.
     */
    private var zoomTouchSlop: Int = 0

    /**
     * Pinch accumulator passed to setVolumeLevel, seeded from the presenter's currentSpeed in
     * setSessionTag.
     */
    var zoomProcess: Float = 1.0f

    var canClick: Boolean = true

    var gestureListener: GestureDetector.SimpleOnGestureListener =
        object : GestureDetector.SimpleOnGestureListener() {

            // Consumed with no callback while closeGesture is set or canClick is false; otherwise
            // calls prepare.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                return if (closeGesture) {
                    return true
                } else if (!canClick) {
                    return  true
                }
                else {
                    mIControllerTouchCallBack?.prepare()

                    true
                }
            }

            // Returning false leaves the ACTION_DOWN unconsumed unless a double tap fires, so the
            // swipe code below can still record its anchors.
            override fun onDown(e: MotionEvent): Boolean {
                mIControllerTouchCallBack?.toggleFullscreen()
                return false
            }

            // Splits the width into thirds of screenHeight. With screenHeight 1080, playWidth is
            // 360: x ≤ 360 is the first side, x ≥ 720 the other, and anything between is the
            // centre. The sides swap under an RTL layout. Returning true keeps this event out of
            // the swipe code.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (closeGesture) {
                    return true
                }

                if (screenLock) {
                    return true
                }
                // Cleared again at the next ACTION_DOWN in onTouchEvent.
                this@PlayerTouchView.doubleClick = true
                val screenHeight = LazyUtils.getScreenHeight(context)
                val playWidth = screenHeight / 3
                when {
                    e.x <= playWidth -> {

                        if (isRtlLayout(context)) {
                            mIControllerTouchCallBack?.release()
                            lastAction = "action_fast_forward"
                            lastChangeActionTime = System.currentTimeMillis()
                        } else {
                            mIControllerTouchCallBack?.pause()
                            lastAction = "action_rewind"
                            lastChangeActionTime = System.currentTimeMillis()
                        }
                    }

                    e.x >= playWidth * 2 -> {
                        if (isRtlLayout(context)) {
                            mIControllerTouchCallBack?.pause()
                            lastAction = "action_rewind"
                            lastChangeActionTime = System.currentTimeMillis()
                        } else {
                            mIControllerTouchCallBack?.release()
                            lastAction = "action_fast_forward"
                            lastChangeActionTime = System.currentTimeMillis()
                        }
                    }

                    else -> {
                        mIControllerTouchCallBack?.unmute()
                        lastAction = "action_doube_center"
                        lastChangeActionTime = System.currentTimeMillis()
                    }
                }
                return true
            }
        }

    /**
     * The main-looper Handler runs the detector's delayed tap-confirm messages on the UI thread.
     */
    var mGestureDetector: GestureDetector =
        GestureDetector(
            context,
            gestureListener,
            Handler(Looper.getMainLooper())
        )

    /**
     * Clickable and focusable so the view receives touch events and can take focus.
     */
    init {
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        zoomTouchSlop = 2
        requestFocus()
    }

    /**
     * Must be called before the first touch, since onTouchEvent reads mPlayerPresenter.
     */
    fun setSessionTag(tag: String) {
        mPlayerPresenter = PlayerPresenter.getInstance(tag)
        zoomProcess = mPlayerPresenter.currentSpeed
    }

    fun setCloseGesture(closeGesture: Boolean) {
        this.closeGesture = closeGesture
    }

    private fun getCurrBrightness(): Int {
        return mPlayerPresenter.getBrightness()
    }

    /**
     * Throws if mOnControllerListener is not set.
     */
    private fun getVideoCurrentPos(): Long {
        return mOnControllerListener!!.currentPosition
    }

    private fun getVideoDuration(): Long {
        return mOnControllerListener!!.duration.toLong()
    }

    /**
     * Progress in per mille. Duration 200000 with position 50000 gives 1000 * 50000 / 200000 =
     * 250. Returns -1 when duration is 0 or less, which blocks a progress swipe.
     */
    private fun getVideoProgress(): Int {
        val duration = mOnControllerListener?.duration
        if (duration!! > 0) {
            return (1000 * mOnControllerListener?.currentPosition!! / duration).toInt()
        } else {
            return -1
        }
    }

    /**
     * Re-anchors downX so the next move's delta is measured from here. With seekStartPos 30000 and
     * position 45000, the offset passed is 15000.
     */
    fun updateSeekPosition(posX: Float, position: Long) {
        downX = posX
        mIControllerTouchCallBack?.updateProgress(
            videoDuration.toInt(),
            position,
            position - seekStartPos
        )
        lastSeekPos = position
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        var isYoutubeVideo = false
        var isMultiTouch = false
        val isGestureHandled: Boolean

        // Clears doubleClick at the start of every gesture, before the detector can set it again
        // for a second tap.
        if (e != null && e.action == MotionEvent.ACTION_DOWN){
            doubleClick = false
        }

        // Events the detector consumes skip pinch and swipe handling entirely.
        if (mGestureDetector.onTouchEvent(e)) {
            isGestureHandled = true
        } else {
            // Pinch tracking runs only when isYoutubeVideo() is false, the screen is not locked
            // and no swipe is in progress.
            isYoutubeVideo = mPlayerPresenter.isYoutubeVideo()
            if (!isYoutubeVideo && !screenLock) {
                // Pinch-to-zoom tracking
                if (!brightnessSwipe && !volumeSwipe && !progressSwipe) {
                    when (e!!.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_POINTER_DOWN -> {
                            pointerCount++
                        }

                        MotionEvent.ACTION_POINTER_UP -> {
                            pointerCount--
                        }

                        // If a pinch happened, ending the gesture records it and calls mute; pinch
                        // state is reset either way.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            if (pinchDistance != 0f) {
                                lastAction = "action_geszoom"
                                lastChangeActionTime = System.currentTimeMillis()
                                mIControllerTouchCallBack?.mute()
                            }
                            pointerCount = 0
                            pinchDistance = 0f
                        }

                        MotionEvent.ACTION_DOWN -> {
                            pointerCount = 1
                        }

                        MotionEvent.ACTION_UP -> {
                            pointerCount--
                        }

                        // Uses the spacing between the first two pointers; it counts as 0 if only
                        // one pointer is present.
                        MotionEvent.ACTION_MOVE -> {
                            if (pointerCount >= 2) {
                                val distance = if (e.pointerCount <= 1) {
                                    0f
                                } else {
                                    val x = e.getX(0) - e.getX(1)
                                    val y = e.getY(0) - e.getY(1)
                                    sqrt((x * x + y * y))
                                }
                                // The first step above the slop only stores the spacing. Later
                                // steps add ratio minus 1: zoomProcess 1.0, pinchDistance 200 and
                                // distance 300 give 1.5, which is then clamped to 0.25 to 6.0.
                                if (abs(distance - pinchDistance) > zoomTouchSlop) {
                                    if (pinchDistance > 0) {
                                        val currDis = distance / pinchDistance
                                        zoomProcess = (currDis - 1) + zoomProcess
                                        if (zoomProcess < minZoom) {
                                            zoomProcess = minZoom
                                        } else if (zoomProcess > maxZoom) {
                                            zoomProcess = maxZoom
                                        }
                                        mIControllerTouchCallBack?.setVolumeLevel(zoomProcess)
                                    }
                                    pinchDistance = distance
                                }
                            }
                        }
                    }
                    // Once two fingers are down or a pinch has begun, the event is consumed here
                    // and the swipe code does not run.
                    isMultiTouch = pointerCount >= 2 || pinchDistance != 0f
                }

                if (isMultiTouch) {
                    return true
                }
            }

            // While nothing is playing, events are consumed with no swipe handling; throws if the
            // callback is unset.
            if (!mIControllerTouchCallBack!!.isPlaying()) {
                return true
            }

            if (closeGesture) {
                return false
            }

            e!!
            // Screen size is re-read on every event.
            screenWidth = LazyUtils.getScreenWidth(context)
            screenHeight = LazyUtils.getScreenHeight(context)

            if (e.action == MotionEvent.ACTION_DOWN) {
                downX = e.x
                downY = e.y
                startX = e.x
                startY = e.y
                // Seek origin from per mille progress: duration 200000 and progress 250 give
                // 50000.
                seekStartPos =
                    (getVideoDuration().toFloat() * getVideoProgress() / 1000).toLong()
            }
            if (e.action == MotionEvent.ACTION_MOVE) {
                if (!screenLock) {
                    val moveX = e.x
                    val moveY = e.y
                    val moveDetalX = moveX - downX
                    val moveDetalY = moveY - downY
                    val x = abs(moveDetalX)
                    val y = abs(moveDetalY)
                    // Ignores moves when startY lies below screenWidth / 12 or above eleven
                    // twelfths of it. p is the vertical distance in per mille of screenWidth: y 54
                    // on a width of 1080 gives 50, added when moving up and subtracted when moving
                    // down.
                    if (brightnessSwipe) {
                        if (startY < (screenWidth / 12) || startY > (screenWidth / 12) * 11) {
                            return false
                        }
                        val p = y * 1000 / screenWidth

                        if (moveDetalY > 0) {
                            brightnessValue -= p
                        } else {
                            brightnessValue += p
                        }

                        // Maps per mille to a level: 550 with a maximum of 255 gives 140.
                        var bright =
                            (brightnessValue * BrightnessUtils.getMaxBrightness() / 1000).toInt()
                        // Out-of-range results re-anchor downY so movement past the end does not
                        // keep accumulating.
                        if (bright < 0 || bright > BrightnessUtils.getMaxBrightness()) {
                            downY = moveY
                        }
                        if (brightnessValue < 0) {
                            bright = 0
                            brightnessValue = 0f
                        }
                        if (brightnessValue > 1000) {
                            bright = BrightnessUtils.getMaxBrightness()
                            brightnessValue = 1000f
                        }
                        // setSize is called, and downY re-anchored, only when the level moved in
                        // the finger's direction; its second argument is brightnessValue / 10, a
                        // percent from 0 to 100.
                        if (moveDetalY > 0) {
                            if (bright <= lastBrightnessLevel) {
                                downY = moveY
                                lastBrightnessLevel = bright
                                mIControllerTouchCallBack?.setSize(
                                    bright,
                                    (brightnessValue / 10).toInt()
                                )
                            }
                        } else {
                            if (bright >= lastBrightnessLevel) {
                                downY = moveY
                                lastBrightnessLevel = bright
                                mIControllerTouchCallBack?.setSize(
                                    bright,
                                    (brightnessValue / 10).toInt()
                                )
                            }
                        }
                    }
                    // Same edge limits as brightness; p is in per mille of screenWidth, and the
                    // accumulator may run up to 2000 before downY is re-anchored.
                    if (volumeSwipe) {
                        if (startY < screenWidth / 12 || startY > screenWidth / 12 * 11) {
                            return false
                        }
                        val p = 1000 * y / screenWidth
                        if (moveDetalY > 0) {
                            downSoundProgress -= p
                        } else {
                            downSoundProgress += p
                        }
                        if (downSoundProgress < 0 || downSoundProgress > 2000) {
                            downY = moveY
                        }
                        /**
                         * When p is NaN or infinite, downSoundProgress becomes NaN.
                         */
                        if (downSoundProgress.isNaN()) {
                            AppHelper.logWarnWithThrowable(
                                "PlayerTouchView",
                                "downSoundProgress.isNaN() is true" + " p = ${p} VolumeUtils.maxVolume = ${VolumeUtils.maxVolume} VolumeUtils.exceedMaxVolume = ${VolumeUtils.maxVolume * 2}",
                                IllegalArgumentException("Cannot round NaN value.")
                            )
                            downSoundProgress = 0f
                        }
                        // Rounds and clamps through VolumeUtils before the value is compared or
                        // applied.
                        downSoundProgress = VolumeUtils.clampPercent(downSoundProgress.roundToInt()).toFloat()
                        // The percent is applied to the stream, with the presenter's playFrom, and
                        // passed to setSpeed only when it moved in the finger's direction from the
                        // current stream volume percent.
                        if (moveDetalY > 0) {
                            if (downSoundProgress <= VolumeUtils.streamVolumeToPercent(VolumeUtils.getVolume())) {
                                downY = moveY
                                VolumeUtils.setVolume(VolumeUtils.percentToStreamVolume(downSoundProgress.toInt()), mPlayerPresenter.playFrom)
                                mIControllerTouchCallBack?.setSpeed(downSoundProgress)
                            }
                        } else {
                            if (downSoundProgress >= VolumeUtils.streamVolumeToPercent(VolumeUtils.getVolume())) {
                                downY = moveY
                                VolumeUtils.setVolume(VolumeUtils.percentToStreamVolume(downSoundProgress.toInt()), mPlayerPresenter.playFrom)
                                mIControllerTouchCallBack?.setSpeed(downSoundProgress)
                            }
                        }
                    }
                    if (progressSwipe) {
                        // Ignores swipes that started in the last twelfth of screenHeight. For
                        // videos longer than MAX_TIME, p shrinks: duration 600000 gives a factor
                        // of 0.2, and x 108 on a height of 1080 gives 1000 * 108 / 972 ≈ 111.1, so
                        // p ≈ 22.2. A 60000 video with the same x gives p = 100.
                        if (startX > screenHeight / 12 * 11) {
                            return false
                        }
                        val p = if (videoDuration > MAX_TIME)
                            MAX_TIME / videoDuration * (1000 * x / (screenHeight * 0.9f))
                        else
                            1000 * x / screenHeight

                        // Moving right raises seekRatio, and an RTL layout reverses this.
                        if (moveDetalX > 0) {
                            if (isRtlLayout(context)) {
                                seekRatio -= p
                            } else {
                                seekRatio += p
                            }
                        } else {
                            if (isRtlLayout(context)) {
                                seekRatio += p
                            } else {
                                seekRatio -= p
                            }
                        }
                        // Converts per mille to a position, caps it at MAX_TIME past seekStartPos,
                        // and clamps it to 0..videoDuration. Hitting either end also re-anchors
                        // downX.
                        var location =
                            (videoDuration * seekRatio / 1000).toLong()
                        if (location - seekStartPos > MAX_TIME) {
                            location = MAX_TIME.toLong() + seekStartPos
                        }
                        if (location <= 0 || location >= videoDuration) {
                            downX = moveX
                        }
                        if (location <= 0) {
                            location = 0
                            seekRatio = 0f
                        }
                        if (location >= videoDuration) {
                            location = videoDuration.toLong()
                            seekRatio = 1000f
                        }
                        // Reports a location only if it moved in the swipe's direction from
                        // lastSeekPos, so small jitter backwards is not shown.
                        if (moveDetalX > 0) {
                            if (isRtlLayout(context)) {
                                if (location <= lastSeekPos) {
                                    updateSeekPosition(moveX, location)
                                }
                            } else {
                                if (location >= lastSeekPos) {
                                    updateSeekPosition(moveX, location)
                                }
                            }
                        } else {
                            if (isRtlLayout(context)) {
                                if (location >= lastSeekPos) {
                                    updateSeekPosition(moveX, location)
                                }
                            } else {
                                if (location <= lastSeekPos) {
                                    updateSeekPosition(moveX, location)
                                }
                            }
                        }
                    }

                    // A vertical swipe adjusts brightness or volume by side, a horizontal one seeks
                    if (!brightnessSwipe && !volumeSwipe && !progressSwipe) {
                        // The dominant axis decides the mode. Vertical swipes pick brightness or
                        // volume by which half of screenHeight downX lies in, mirrored under RTL;
                        // horizontal swipes pick seeking.
                        if ((y >= touchSeekDistance || x >= touchSeekDistance) && !screenLock) {
                            if (y >= x) {
                                if (startY < screenWidth / 12 || startY > screenWidth / 12 * 11) {
                                    return false
                                }
                                if (isRtlLayout(context)) {
                                    if (downX > screenHeight / 2) {
                                        brightnessSwipe = true
                                        lastAction = "action_bri"
                                        lastChangeActionTime = System.currentTimeMillis()
                                        val currBright: Int = getCurrBrightness()
                                        lastBrightnessLevel = currBright
                                        // Seeds the accumulator from the current level with
                                        // integer division: 128 of 255 gives 128 * 1000 / 255 =
                                        // 501, so setSize gets (128, 50).
                                        brightnessValue =
                                            (currBright * 1000 / BrightnessUtils.getMaxBrightness()).toFloat()
                                        mIControllerTouchCallBack?.setSize(
                                            currBright,
                                            (brightnessValue / 10).toInt()
                                        )
                                    } else {
                                        volumeSwipe = true
                                        lastAction = "action_vol"
                                        lastChangeActionTime = System.currentTimeMillis()
                                        downSoundProgress =
                                            VolumeUtils.streamVolumeToPercent(VolumeUtils.getVolume()).toFloat()
                                        mIControllerTouchCallBack?.setSpeed(downSoundProgress)
                                    }
                                } else {
                                    if (downX <= screenHeight / 2) {
                                        brightnessSwipe = true
                                        lastAction = "action_bri"
                                        lastChangeActionTime = System.currentTimeMillis()
                                        val currBright: Int = getCurrBrightness()
                                        lastBrightnessLevel = currBright
                                        brightnessValue =
                                            (currBright * 1000 / BrightnessUtils.getMaxBrightness()).toFloat()
                                        mIControllerTouchCallBack?.setSize(
                                            currBright,
                                            (brightnessValue / 10).toInt()
                                        )
                                    } else {
                                        volumeSwipe = true
                                        lastAction = "action_vol"
                                        lastChangeActionTime = System.currentTimeMillis()
                                        downSoundProgress =
                                            VolumeUtils.streamVolumeToPercent(VolumeUtils.getVolume()).toFloat()
                                        mIControllerTouchCallBack?.setSpeed(downSoundProgress)
                                    }
                                }
                            } else {
                                // Seeking is not started when progress is unknown (-1) or
                                // videoType is 2 or 3.
                                val progress = getVideoProgress()
                                if (progress != -1) {
                                    if (videoType != 3 && videoType != 2) {
                                        if (startX > screenHeight / 12 * 11) {
                                            return false
                                        }
                                        progressSwipe = true
                                        seekRatio = getVideoProgress().toFloat()
                                        videoDuration = getVideoDuration().toFloat()
                                        mIControllerTouchCallBack?.updateProgress(
                                            videoDuration.toInt(),
                                            getVideoCurrentPos(),
                                            getVideoCurrentPos() - seekStartPos
                                        )
                                        lastSeekPos = getVideoCurrentPos()
                                    }
                                }
                            }
                            // Called once the threshold is crossed, even if no mode was chosen;
                            // downX and downY then restart from this point.
                            mIControllerTouchCallBack?.resume()
                            downX = moveX
                            downY = moveY
                        }
                    }
                    // Called on every move while a mode is locked.
                    if (brightnessSwipe || volumeSwipe || progressSwipe) {
                        mIControllerTouchCallBack?.seekForward()
                    }
                }
            }
            // Ending a progress swipe calls seekBackward, then stop. setControlsVisible receives
            // the flags before they are reset, so the next gesture chooses its mode again.
            if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
                if (progressSwipe) {
                    mIControllerTouchCallBack?.seekBackward()
                    mIControllerTouchCallBack?.stop()
                }
                mIControllerTouchCallBack?.setControlsVisible(
                    progressSwipe,
                    volumeSwipe,
                    brightnessSwipe
                )
                brightnessSwipe = false
                volumeSwipe = false
                progressSwipe = false
            }
            // Every event that reaches this point is reported as handled.
            isGestureHandled = true
        }
        return isGestureHandled
    }
}
