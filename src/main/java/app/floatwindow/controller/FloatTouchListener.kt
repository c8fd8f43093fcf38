/*
 * Handles touch on a floating video window and turns each gesture into either a corner resize or a
 * whole-window drag, then finishes with analytics, edge snapping, saved geometry and an animated
 * settle. Every gesture enters through onTouch, which routes down, move and up events to the three
 * phase methods. Down must come first: it resets lastRawX/lastRawY and picks resizeEdge, and every
 * later move computes its delta and chooses its branch from those. Up reads resized, moved and the
 * controller's accumulated drag offsets, then clears them. Position changes after release are
 * driven by a controller-owned animator whose frames are applied by FloatAnimatorListener.
 */
package app.floatwindow.controller

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import app.common.CommonEnv
import app.player.media.util.getScreenHeight
import app.player.media.util.getScreenWidth
import e.a.a.a.a.c.util.PreferenceStore
import app.util.AppHelper
import app.analytics.AnalyticsEvent
import com.player.ui.R
import com.dorverel.transfer.feature.player.ui.floatwindow.impl.FloatView
import com.dorverel.transfer.feature.player.ui.floatwindow.interfaces.BaseFloatControllerView
import kotlin.math.abs

/**
 * One instance serves a whole gesture. Its fields carry state from one event to the next and are
 * shared with the controller's touchStart, dragOffset and animator fields.
 */
internal class FloatTouchListener(val controller: FloatWindowImpl) : View.OnTouchListener {
    /**
     * Screen coordinates of the previous event. Each move measures its delta against them, and
     * they advance only after that move has been applied.
     */
    var lastRawX: Float = 0f
    var lastRawY: Float = 0f
    var deltaX: Float = 0f
    var deltaY: Float = 0f
    /**
     * Window position computed for the current drag step; it is the previous window position plus
     * this event's delta.
     */
    var dragX: Int = 0
    var dragY: Int = 0
    /**
     * Set only by moves on the corner path, even when the bounds check rejects the new size. Up
     * uses it to decide whether to report a resize, and clears it only when a corner gesture ends.
     */
    var resized: Boolean = false
    /**
     * Set by moves on the plain-drag path. Up clears it after deciding whether to report the drag.
     */
    var moved: Boolean = false
    /**
     * -1 means the press hit no corner and the gesture drags the window. Any other value is one of
     * the companion constants.
     */
    var resizeEdge: Int = -1
    /**
     * Runs when the finger goes down. It records the start point, zeroes the accumulated drag
     * offsets and cancels any settle animation still running. Corner hit tests use event.x/y,
     * which are relative to the view, and check top-left, top-right, bottom-left, then
     * bottom-right, stopping at the first hit.
     */
    fun onTouchDown(event: MotionEvent) {
        this.controller.gestureDetector!!.onTouchEvent(event)
        this.controller.controllerView!!.removeActiveRunnable()
        this.controller.touchStartX = event.rawX
        this.controller.touchStartY = event.rawY
        this.lastRawX = event.rawX
        this.lastRawY = event.rawY
        this.controller.dragOffsetX = 0.0f
        this.controller.dragOffsetY = 0.0f
        this.resizeEdge = -1
        // Cancelling here stops a snap animation from moving the window while the new gesture
        // positions it.
        this.controller.animator?.let { if (it.isRunning) it.cancel() }
        val topLeftRect = this.controller.topLeftRect
        // The other three rects are only read when topLeftRect is non-null, and each of them is
        // dereferenced with !!.
        if (topLeftRect != null) {
            val x = event.x
            val y = event.y
            if ((topLeftRect.contains(
                    x.toInt(),
                    y.toInt()
                ))
            ) {
                this.resizeEdge = TOP_LEFT
                return
            } else if (this.controller.topRightRect!!.contains(
                    x.toInt(),
                    y.toInt()
                )
            ) {
                this.resizeEdge = TOP_RIGHT
                return
            } else if (this.controller.bottomLeftRect!!.contains(
                    x.toInt(),
                    y.toInt()
                )
            ) {
                this.resizeEdge = BOTTOM_LEFT
                return
            } else if (this.controller.bottomRightRect!!.contains(
                    x.toInt(),
                    y.toInt()
                )
            ) {
                this.resizeEdge = BOTTOM_RIGHT
                return
            }
        }
        // Reached only when no corner was hit, so a resize press leaves touchMoved as it was.
        this.controller.touchMoved = false
        val animator = this.controller.animator
        if (animator != null && animator.isRunning) {
            animator.cancel()
        }
    }

    /**
     * Runs on each move event. The drag offsets add the absolute value of each delta, so movement
     * counts toward the slop even when it reverses: +5 then -5 gives a dragOffsetX of 10, although
     * the net movement is 0.
     */
    fun onTouchMove(event: MotionEvent) {
        this.deltaX = event.rawX - this.lastRawX
        this.deltaY = event.rawY - this.lastRawY
        this.controller.dragOffsetX = this.controller.dragOffsetX + abs(
            deltaX
        )
        this.controller.dragOffsetY = this.controller.dragOffsetY + abs(
            deltaY
        )
        val edge = this.resizeEdge

        // Drag branch. The window moves by this event's delta and the method returns early, so
        // neither the DRAGING notification nor the resized flag is reached.
        if (edge == -1) {
            moved = true
            val floatView =
                controller.floatView!! as FloatView
            dragX = (floatView.windowX + deltaX).toInt()
            dragY = (floatView.windowY + deltaY).toInt()
            floatView.updatePosition(dragX, dragY)
            lastRawX = event.rawX
            lastRawY = event.rawY
            return
        }
        this.controller.floatView?.let { floatView ->
            val x = (deltaX + 0.5f).toInt()
            val y = (deltaY + 0.5f).toInt()
            val floatView = floatView as FloatView
            // A pending coordinate of -1 means that edge does not move, and the apply step below
            // skips it.
            floatView.pendingX = -1
            floatView.pendingY = -1
            // Whichever axis moved more drives the resize, and the other side follows from
            // aspectRatio. The corner opposite the one being dragged stays fixed.
            when {
                // TOP_LEFT
                edge == TOP_LEFT -> when {
                    abs(x) > abs(y) -> {
                        // Example: width 400, x -20 and aspectRatio 16/9 give pendingWidth 420 and
                        // pendingX windowX-20. pendingHeight is 236.25+0.5 truncated to 236, and
                        // pendingY is height+windowY-236, which keeps the bottom edge in place.
                        floatView.pendingWidth = floatView.layoutParams.width - x
                        floatView.pendingX = floatView.windowX + x
                        floatView.pendingHeight =
                            (((floatView.pendingWidth.toFloat() / floatView.aspectRatio) + 0.5f).toInt())
                        floatView.pendingY = floatView.layoutParams.height + floatView.windowY - floatView.pendingHeight
                    }
                    else -> {
                        // The vertical move drives the height and the top edge. pendingX keeps the
                        // right edge fixed as the derived width changes.
                        floatView.pendingHeight = floatView.layoutParams.height - y
                        floatView.pendingY = floatView.windowY + y
                        floatView.pendingWidth =
                            (((floatView.pendingHeight * floatView.aspectRatio) + 0.5f).toInt())
                        floatView.pendingX = floatView.windowX + floatView.layoutParams.width - floatView.pendingWidth
                    }
                }
                // TOP_RIGHT
                edge == TOP_RIGHT -> when {
                    abs(x) > abs(y) -> {
                        // The left edge stays put because pendingX remains -1. The top edge moves
                        // so that the bottom stays fixed.
                        floatView.pendingWidth = floatView.layoutParams.width + x
                        floatView.pendingHeight =
                            ((floatView.pendingWidth / floatView.aspectRatio) + 0.5f).toInt()
                        floatView.pendingY = floatView.windowY + floatView.layoutParams.height - floatView.pendingHeight
                    }
                    else -> {
                        // The top edge follows y, and the width grows to the right from the fixed
                        // left edge.
                        floatView.pendingHeight = floatView.layoutParams.height - y
                        floatView.pendingY = floatView.windowY + y
                        floatView.pendingWidth =
                            ((floatView.pendingHeight * floatView.aspectRatio) + 0.5f).toInt()
                    }
                }
                // BOTTOM_LEFT
                edge == BOTTOM_LEFT -> when {
                    abs(x) > abs(y) -> {
                        // The left edge follows x. The top stays fixed because pendingY remains
                        // -1, so the window grows downward.
                        floatView.pendingWidth = floatView.layoutParams.width - x
                        floatView.pendingX = floatView.windowX + x
                        floatView.pendingHeight =
                            ((floatView.pendingWidth / floatView.aspectRatio) + 0.5f).toInt()
                    }
                    else -> {
                        // Dragging down grows the height. pendingX then shifts so the right edge
                        // stays fixed.
                        floatView.pendingHeight = floatView.layoutParams.height + y
                        floatView.pendingWidth =
                            ((floatView.pendingHeight * floatView.aspectRatio) + 0.5f).toInt()
                        floatView.pendingX = floatView.windowX + floatView.layoutParams.width - floatView.pendingWidth
                    }
                }
                // BOTTOM_RIGHT
                edge == BOTTOM_RIGHT -> when {
                    abs(x) > abs(y) -> {
                        // Only the size changes here; both pending coordinates stay -1, so the
                        // top-left corner is the anchor.
                        floatView.pendingWidth = floatView.layoutParams.width + x
                        floatView.pendingHeight =
                            ((floatView.pendingWidth / floatView.aspectRatio) + 0.5f).toInt()
                    }
                    else -> {
                        floatView.pendingHeight = floatView.layoutParams.height + y
                        floatView.pendingWidth =
                            ((floatView.pendingHeight * floatView.aspectRatio) + 0.5f).toInt()
                    }
                }
            }
            // A step that would exceed the screen size or fall below the minimum size is dropped
            // whole. Because lastRawX/Y still advance below, that delta is lost rather than saved
            // up for later.
            if (floatView.pendingWidth > floatView.context.getScreenWidth()) return@let
            if (floatView.pendingWidth < floatView.minWidth) return@let
            if (floatView.pendingHeight > floatView.context.getScreenHeight()) return@let
            if (floatView.pendingHeight < floatView.minHeight) return@let
            // The accepted size and position are written to the layout params and windowX/windowY,
            // and the pending fields are reset to their idle values.
            floatView.layoutParams.width = floatView.pendingWidth
            floatView.layoutParams.height = floatView.pendingHeight
            floatView.pendingWidth = 0
            floatView.pendingHeight = 0
            if (floatView.pendingX != -1) {
                floatView.layoutParams.x = floatView.pendingX
                floatView.windowX = floatView.pendingX
                floatView.pendingX = -1
            }
            if (floatView.pendingY != -1) {
                floatView.layoutParams.y = floatView.pendingY
                floatView.windowY = floatView.pendingY
                floatView.pendingY = -1
            }
            // The callback receives the new geometry before the window manager relayouts the root
            // view.
            floatView.moveCallback?.invoke(
                floatView.windowX,
                floatView.windowY,
                floatView.layoutParams.width,
                floatView.layoutParams.height
            )
            floatView.windowManager.updateViewLayout(floatView.rootLayout, floatView.layoutParams)
        }
        // Only corner gestures reach this line. Once the accumulated movement passes touchSlop on
        // either axis, the controller view is told a size drag is in progress on every following
        // move.
        if (this.controller.dragOffsetX > this.controller.touchSlop.toFloat() || this.controller.dragOffsetY > this.controller.touchSlop.toFloat()) this.controller.controllerView?.onDragSize(
            BaseFloatControllerView.DragType.DRAGING
        )
        lastRawX = event.rawX
        lastRawY = event.rawY
        resized = true
    }

    /**
     * Any Throwable from the handlers is swallowed, so a failing event is simply ignored. The
     * method returns true for every event, and actions other than down, move and up cause no state
     * change.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        try {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    this.onTouchDown(event)
                }
                MotionEvent.ACTION_MOVE -> {
                    this.onTouchMove(event)
                }
                MotionEvent.ACTION_UP -> {
                    onTouchUp(event, view)
                }
            }
        } catch (e: Throwable) {
        }
        return true
    }

    /**
     * Runs when the finger lifts. A corner gesture reports the resize and returns without snapping
     * or saving. A drag may be reported and then falls through to the edge magnet, which saves the
     * geometry and animates the window to its final spot.
     */
    fun onTouchUp(event: MotionEvent, view: View) {
        this.controller.controllerView?.postActiveRunnable()
        this.controller.gestureDetector!!.onTouchEvent(event)
        // A resize release returns here, so the position and size saved below are only written
        // after drags and taps.
        if (this.resizeEdge != -1) {
            if (this.resized) {
                // Window size changed, so the corner hit areas are recomputed before the next
                // press.
                FloatWindowImpl.updateTouchRects(this.controller)
                val analyticsEvent = AppHelper.getServiceConfig(
                    "play_action"
                ) as AnalyticsEvent
                analyticsEvent.put(
                    "type",
                    "video"
                )
                analyticsEvent.put(
                    "from",
                    "float_play"
                )
                analyticsEvent.put(
                    "act",
                    "drag_size"
                )
                // The reported state codes do not equal the constants: top-left reports 1,
                // top-right 2, bottom-left 3 and bottom-right 4.
                when {
                    this.resizeEdge == TOP_LEFT -> {
                        analyticsEvent.put(
                            "state",
                            "1"
                        )
                        analyticsEvent.report()
                    }
                    this.resizeEdge == TOP_RIGHT -> {
                        analyticsEvent.put(
                            "state",
                            "2"
                        )
                        analyticsEvent.report()
                    }
                    this.resizeEdge == BOTTOM_LEFT -> {
                        analyticsEvent.put(
                            "state",
                            "3"
                        )
                        analyticsEvent.report()
                    }
                    this.resizeEdge == BOTTOM_RIGHT -> {
                        analyticsEvent.put(
                            "state",
                            "4"
                        )
                        analyticsEvent.report()
                    }
                    else -> {
                    }
                }
            }
            this.resized = false
            this.resizeEdge = -1
            // DRAG_END goes to the controller view only when the accumulated movement passed the
            // slop; both paths then return.
            if (this.controller.dragOffsetX > this.controller.touchSlop.toFloat() || this.controller.dragOffsetY > this.controller.touchSlop.toFloat()) {
                this.controller.controllerView?.onDragSize(
                    BaseFloatControllerView.DragType.DRAG_END
                )
                return
            }
            return
        } else if (this.moved) {
            // The drag is reported only when the net displacement from the down point is over 3 px
            // on either axis. This differs from the accumulated offsets used for the slop checks.
            if (abs(
                    (event.rawX - this.controller.touchStartX)
                ) > 3.0f || abs(
                    (event.rawY - this.controller.touchStartY)
                ) > 3.0f
            ) {
                val analyticsEvent2 = AppHelper.getServiceConfig(
                    "play_action"
                ) as AnalyticsEvent
                analyticsEvent2.put(
                    "type",
                    "video"
                )
                analyticsEvent2.put(
                    "from",
                    "float_play"
                )
                analyticsEvent2.put(
                    "act",
                    "drag_pos"
                )
                analyticsEvent2.report()
            }
            this.moved = false
        }
        // Edge magnet: a coordinate within the qb_px_18 dimension of an edge snaps to that edge.
        // Example with a dimension of 18: windowX -10 gives abs 10 ≤ 18, so left becomes 0. With
        // windowX 700, width 300 and screenWidth 1010, |700+300-1010| is 10, so left becomes 710.
        val context: Context = CommonEnv.getContext()
        val dimension = context.resources.getDimension(R.dimen.qb_px_18)
        val floatView =
            this.controller.floatView!! as FloatView
        var left: Int = abs(floatView.windowX)
        if (left <= dimension) {
            left = 0
        } else {
            left = floatView.windowX
            val width = floatView.layoutParams.width
            if (abs(
                    (left + width - this.controller.screenWidth)
                ) <= dimension
            ) {
                left = this.controller.screenWidth - floatView.layoutParams.width
            } else {
                left = floatView.windowX
            }
        }
        var top: Int = abs(floatView.windowY)
        if (top <= dimension) {
            top = 0
        } else {
            top = floatView.windowY
            val height = floatView.layoutParams.height
            if (abs(
                    (top + height - this.controller.screenHeight)
                ) <= dimension
            ) {
                top = this.controller.screenHeight - floatView.layoutParams.height
            } else {
                top = floatView.windowY
            }
        }
        // The saved x and y are the snap targets, not the current window position. Width and
        // height are the current layout values.
        PreferenceStore.putInt2(
            "x",
            left
        )
        PreferenceStore.putInt2(
            "y",
            top
        )
        PreferenceStore.putInt2(
            "width",
            floatView.layoutParams.width
        )
        PreferenceStore.putInt2(
            "height",
            floatView.layoutParams.height
        )
        // The release point is kept so snap mode 2 can tell whether the finger ended below the
        // screen.
        this.controller.lastTouchX = event.rawX
        this.controller.lastTouchY = event.rawY
        val controller = this.controller
        val distanceX = abs((controller.lastTouchX - controller.touchStartX))
        if (!(distanceX > this.controller.touchSlop.toFloat())) {
            abs((this.controller.lastTouchY - this.controller.touchStartY))
            this.controller.touchSlop
        }
        // Left and top equal the window position only when the magnet changed nothing. The
        // builder's marginX then selects side snapping (2) or a return to the start position (3);
        // any other value leaves the window where it is.
        if (left == floatView.windowX && top == floatView.windowY) {
            val snapMode = this.controller.builder.marginX
            if (snapMode == 2) {
                // Snap to the nearer side of the screen
                val startX = floatView.windowX
                val startY = floatView.windowY
                // Compares the window centre with mid-screen. With screenWidth 1080, view width
                // 300 and startX 500, 1000+300 > 1080, so the window targets the right side at
                // 1080-300-slideDistance.
                left =
                    (if ((startX * 2 + view.width) > this.controller.screenWidth) (this.controller.screenWidth - view.width - this.controller.builder.slideDistance) else this.controller.builder.slideDistance)
                val controller2 = this.controller
                val touchY = controller2.lastTouchY
                val screenHeight =
                    controller2.screenHeight.toFloat()
                // While the window top is on screen and the release point is within the screen
                // height, only x is animated, using listener kind 2 with the unnamed ofInt values.
                if (startY >= 0 && !(touchY > screenHeight)) {
                    this.controller.animator =
                        ValueAnimator.ofInt(startX, left)
                    this.controller.animator?.addUpdateListener(
                        FloatAnimatorListener(
                            2,
                            this
                        )
                    )
                } else {
                    // Otherwise y is corrected as well. Example: with screenHeight 2000, view
                    // height 400 and lastTouchY 2050, targetY is 2000-400-50 = 1550.
                    val targetY: Int
                    if (startY < 0) {
                        targetY = abs(
                            (startY - this.controller.lastTouchY)
                        ).toInt()
                    } else {
                        val screenHeight2 =
                            controller2.screenHeight.toFloat()
                        val lastTouchY = this.controller.lastTouchY
                        if (lastTouchY > screenHeight2) {
                            val height2 = view.height
                            targetY = (screenHeight2 - height2 - abs(
                                (screenHeight2 - lastTouchY)
                            )).toInt()
                        } else {
                            targetY = 0
                        }
                    }
                    this.controller.animator =
                        ObjectAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofInt(
                                "x",
                                floatView.windowX,
                                left
                            ),
                            PropertyValuesHolder.ofInt(
                                "y",
                                floatView.windowY,
                                targetY
                            )
                        )
                    this.controller.animator?.addUpdateListener(
                        FloatAnimatorListener(
                            1,
                            this
                        )
                    )
                }
                // No duration is set in either snap mode, unlike the magnet settle below, which
                // sets 300 ms.
                FloatWindowImpl.startAnimator(this.controller)
            } else if (snapMode == 3) {
                // Move back to the configured fixed position
                this.controller.animator =
                    ObjectAnimator.ofPropertyValuesHolder(
                        PropertyValuesHolder.ofInt(
                            "x",
                            floatView.windowX,
                            this.controller.builder.startX
                        ),
                        PropertyValuesHolder.ofInt(
                            "y",
                            floatView.windowY,
                            this.controller.builder.startY
                        )
                    )
                this.controller.animator?.addUpdateListener(
                    FloatAnimatorListener(
                        3,
                        this
                    )
                )
                FloatWindowImpl.startAnimator(this.controller)
            }
        } else {
            // The magnet moved at least one coordinate, so both axes animate to the snapped values
            // saved above.
            this.controller.animator = ObjectAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt(
                    "x",
                    floatView.windowX,
                    left
                ),
                PropertyValuesHolder.ofInt(
                    "y",
                    floatView.windowY,
                    top
                )
            )
            this.controller.animator?.addUpdateListener(
                FloatAnimatorListener(0, this)
            )
            this.controller.animator?.setDuration(300)
            FloatWindowImpl.startAnimator(this.controller)
        }
        // The last raw point is left at the release position; the next down event overwrites it.
        this.lastRawX = event.rawX
        this.lastRawY = event.rawY
    }

    /**
     * These values are used only to compare against resizeEdge and are not the analytics state
     * codes.
     */
    companion object {
        // Corner being dragged to resize the window
        private const val TOP_LEFT = 0
        private const val BOTTOM_LEFT = 1
        private const val TOP_RIGHT = 2
        private const val BOTTOM_RIGHT = 3
    }

    /**
     * Applies animator frames to the floating window, with kind matching how the animator was
     * built. Kinds 0, 1 and 3 read the named "x" and "y" holders and call updatePosition. Kind 2
     * expects a single unnamed int animation and treats it as x.
     */
    class FloatAnimatorListener(
        private val kind: Int,
        private val owner: FloatTouchListener
    ) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            when (this.kind) {
                0 -> {
                    owner.controller.floatView!!.updatePosition(
                        animation.getAnimatedValue("x") as Int,
                        animation.getAnimatedValue("y") as Int
                    )
                }
                1 -> {
                    owner.controller.floatView!!.updatePosition(
                        animation.getAnimatedValue("x") as Int,
                        animation.getAnimatedValue("y") as Int
                    )
                }
                2 -> {
                    val floatView =
                        owner.controller.floatView!! as FloatView
                    val value = animation.animatedValue as Int
                    // Kind 2 writes windowX and the layout params directly, then relayouts, but
                    // skips all of it once the view is dismissed.
                    if (!floatView.dismissed) {
                        floatView.windowX = value
                        floatView.layoutParams.x = value
                        floatView.moveCallback?.invoke(
                            floatView.windowX,
                            floatView.windowY,
                            floatView.layoutParams.width,
                            floatView.layoutParams.height
                        )
                        floatView.windowManager.updateViewLayout(
                            floatView.rootLayout,
                            floatView.layoutParams
                        )
                    }
                }
                3 -> {
                    owner.controller.floatView!!.updatePosition(
                        animation.getAnimatedValue("x") as Int,
                        animation.getAnimatedValue("y") as Int
                    )
                }
                else -> {
                }
            }
        }
    }
}
