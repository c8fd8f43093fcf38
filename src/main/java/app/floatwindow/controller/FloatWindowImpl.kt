/*
 * Builds and drives a floating overlay window. The constructor measures the real display, creates
 * a FloatView sized and placed from the builder, and nests a FrameLayout container inside its root
 * layout; the controller view joins that container only through attachController. A
 * GestureDetector built here hit-tests the controller view's button rectangles on single and
 * double taps, while four 55 dp corner rectangles are computed after the controller's first layout
 * and again after each resize animation. The first show adds the root layout to the window
 * manager, later calls only unhide the container, and dismiss removes it. animateTo resizes the
 * window with a ValueAnimator whose listeners rewrite the layout params each frame and persist the
 * final geometry.
 */
package app.floatwindow.controller

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat

import com.dorverel.transfer.feature.player.ui.floatwindow.impl.FloatView
import com.dorverel.transfer.feature.player.ui.floatwindow.interfaces.BaseFloatControllerView

import app.common.CommonEnv
import app.floatwindow.FloatWindowManager.FloatWindowBuilder
import app.floatwindow.mover.FloatMover
import app.floatwindow.move.FloatWindowController
import app.player.media.util.dpToPxInt
import app.util.AppHelper
import e.a.a.a.a.c.util.PreferenceStore

class FloatWindowImpl(internal val builder: FloatWindowBuilder) : FloatWindowController {

    /**
     * Declared as FloatMover, but init always assigns a FloatView, which is why the methods below
     * cast it back to reach rootLayout, windowManager and the layout params.
     */
    val floatView: FloatMover
    /**
     * Child of the FloatView's root layout; it holds the controller view, is what getView returns,
     * and is what a repeat show makes visible again.
     */
    val container: FrameLayout
    val gestureDetector: GestureDetector
    var controllerView: BaseFloatControllerView? = null

    /**
     * All four stay null until the first updateTouchRects call, which allocates them together;
     * later calls reuse the same Rect objects through set.
     */
    var topLeftRect: Rect? = null
    var topRightRect: Rect? = null
    var bottomLeftRect: Rect? = null
    var bottomRightRect: Rect? = null

    /**
     * Set by show and cleared by dismiss; a repeat show returns early while it is true.
     */
    var showing = false

    /**
     * Fallback DecelerateInterpolator, created lazily by startAnimator only when the builder
     * supplies none.
     */
    var interpolator: TimeInterpolator? = null
    /**
     * Started by startAnimator, cancelled by destroy and nulled by AnimatorCleanupListener; it is
     * separate from the FloatView's own animator that animateTo uses.
     */
    var animator: ValueAnimator? = null

    /**
     * Both values come from getRealMetrics, so they cover the full physical display in pixels
     * rather than only the app-usable area.
     */
    val screenWidth: Int//屏幕宽度
    val screenHeight: Int//屏幕高度

    var touchSlop = 0
    var touchStartX = 0f
    var touchStartY = 0f
    var lastTouchX = 0f
    var lastTouchY = 0f
    var dragOffsetX = 0f
    var dragOffsetY = 0f

    var touchMoved = false

    /**
     * True until the first show, which is the only call that adds the window to the window
     * manager.
     */
    var firstShow = true

    init {
        // The container uses the application context, while the FloatView below is built on the
        // builder's context.
        container = FrameLayout(CommonEnv.app)
        val metrics = DisplayMetrics()
        val wm = CommonEnv.app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels

        val configuration = ViewConfiguration.get(builder.context)
        touchSlop = configuration.scaledTouchSlop
        floatView = FloatView(builder.context).apply {
            val width = builder.width
            val height = builder.height
            layoutParams.width = width
            layoutParams.height = height
            // Float division, so a 320 by 180 window gives about 1.78; a zero height yields
            // infinity instead of throwing.
            aspectRatio = width.toFloat() / height
            val gravity = builder.gravity
            val startX = builder.startX
            val startY = builder.startY
            layoutParams.gravity = gravity
            // windowX and layoutParams.x are set together so the FloatView's tracked position
            // matches what the window manager will receive; the same holds for y.
            windowX = startX
            layoutParams.x = startX

            windowY = startY
            layoutParams.y = startY

            // These copy the builder's screen size, not the real metrics measured above, so the
            // two values can differ.
            screenWidth = builder.screenWidth
            screenHeight = builder.screenHeight

            moveCallback = builder.moveCallback
        }
        controllerView = builder.controllerView
        // The controller view has no size until it is laid out, so the corner rects are first
        // computed on its first global layout; the listener then removes itself, leaving later
        // updates to animateTo.
        builder.controllerView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun onGlobalLayout() {
                updateTouchRects(this@FloatWindowImpl)
                controllerView?.let {
                    it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        })
        (floatView as FloatView).rootLayout.addView(container)

        // The callbacks read the controllerView field at event time, so a later reassignment of
        // that field is picked up without rebuilding the detector.
        gestureDetector = GestureDetector(container.context, object : GestureDetector.SimpleOnGestureListener() {
            // Buttons respond only while the controller is active, and the first matching rect
            // wins where rects overlap. A tap outside every button, or any tap while inactive,
            // toggles the active state instead.
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                controllerView?.let {
                    // Coordinates are truncated toward zero for Rect.contains, so 12.9 tests as
                    // 12.
                    val x = event.x
                    val y = event.y
                    when {
                        it.zoomTouchRect.contains(x.toInt(), y.toInt()) && it.isActive -> it.performZoomClick()
                        it.closeTouchRect.contains(x.toInt(), y.toInt()) && it.isActive -> it.performCloseClick()
                        it.fullScreenTouchRect.contains(x.toInt(), y.toInt()) && it.isActive -> it.performFullScreenClick()
                        it.muteRect.contains(x.toInt(), y.toInt()) && it.isActive -> it.performVolumeClick()
                        it.fastBackwardRect.contains(x.toInt(), y.toInt()) && it.isActive -> it.performFastBackward()
                        it.fastForwardRect.contains(x.toInt(), y.toInt()) && it.isActive -> it.performFastForward()
                        else -> it.toggleActive()
                    }
                }
                // SimpleOnGestureListener returns false here, so the tap is not reported as
                // consumed.
                return super.onSingleTapConfirmed(event)
            }

            // While active, a double tap on a button fires that button; elsewhere, or at any spot
            // while inactive, it triggers the controller's double-tap action.
            override fun onDoubleTap(event: MotionEvent): Boolean {
                controllerView?.let {
                    if (it.isActive) {
                        val x = event.x
                        val y = event.y
                        when {
                            it.zoomTouchRect.contains(x.toInt(), y.toInt()) -> it.performZoomClick()
                            it.closeTouchRect.contains(x.toInt(), y.toInt()) -> it.performCloseClick()
                            it.fullScreenTouchRect.contains(x.toInt(), y.toInt()) -> it.performFullScreenClick()
                            it.muteRect.contains(x.toInt(), y.toInt()) -> it.performVolumeClick()
                            it.fastBackwardRect.contains(x.toInt(), y.toInt()) -> it.performFastBackward()
                            it.fastForwardRect.contains(x.toInt(), y.toInt()) -> it.performFastForward()
                            else -> it.performDoubleTap()
                        }
                    } else {
                        it.performDoubleTap()
                    }
                }
                return super.onDoubleTap(event)
            }
        })
    }

    /**
     * The parent check makes repeat calls a no-op, so the view is not added or initialised twice.
     * controllerView must be non-null, or the !! throws.
     */
    override fun attachController() {
        if (controllerView!!.parent == null) {
            AppHelper.logVerbose(FloatWindowImpl::class.java.simpleName, "initController")
            container.addView(controllerView)
            // FloatTouchListener is attached only when builder.marginX is not 1; otherwise this
            // method sets no touch listener on the controller view.
            if (builder.marginX != 1) {
                controllerView?.setOnTouchListener(FloatTouchListener(this))
            }
            // Runs after addView, so the controller is already inside the container when it
            // initialises.
            controllerView?.initController()
        }
    }

    companion object {

        //更新触摸点击区域
        internal fun updateTouchRects(target: FloatWindowImpl) {
            // Rects are in the controller view's own coordinates. With 55 dp equal to 110 px and a
            // 400 by 300 view, topRight is (290, 0, 400, 110) and bottomLeft is (0, 190, 110,
            // 300).
            val top = 0
            val bottom = target.controllerView!!.height
            val left = 0
            val right = target.controllerView!!.width
            val skip = CommonEnv.app.dpToPxInt(55f)
            target.let {
                // The four rects are created together, so checking topLeftRect alone is enough to
                // choose between allocating and updating in place.
                if (it.topLeftRect == null) {
                    it.topLeftRect = Rect(left, top, left + skip, top + skip)
                    it.topRightRect = Rect(right - skip, top, right, top + skip)
                    it.bottomLeftRect = Rect(left, bottom - skip, left + skip, bottom)
                    it.bottomRightRect = Rect(right - skip, bottom - skip, right, bottom)
                } else {
                    it.topLeftRect!!.set(left, top, left + skip, top + skip)
                    it.topRightRect!!.set(right - skip, top, right, top + skip)
                    it.bottomLeftRect!!.set(left, bottom - skip, left + skip, bottom)
                    it.bottomRightRect!!.set(right - skip, bottom - skip, right, bottom)
                }
            }
        }

        /**
         * target.animator must be assigned before this call, or the !! throws. When the builder
         * has no interpolator, one DecelerateInterpolator is stored on the builder so later runs
         * reuse it.
         */
        fun startAnimator(target: FloatWindowImpl) {
            if (target.builder.interpolator == null) {
                if (target.interpolator == null) {
                    target.interpolator = DecelerateInterpolator()
                }
                target.builder.interpolator = target.interpolator
            }

            target.animator!!.let {
                it.interpolator = target.builder.interpolator
                // The cleanup listener nulls target.animator when the run ends, so each run needs
                // a fresh animator assigned first.
                it.addListener(AnimatorCleanupListener(target))
                // animDuration is taken as milliseconds.
                it.duration = target.builder.animDuration.toLong()
                it.start()
            }

            // Called right after start, so drag config sees onAnimStart before any
            // AnimatorCleanupListener end callback.
            target.builder.dragConfig?.onAnimStart()
        }
    }

    /**
     * targetX and targetY act as the target width and height; pivotPoint sets how much of the size
     * change shifts the window's x and y.
     */
    override fun animateTo(targetX: Int, targetY: Int, pivotPoint: PointF) {
        // Runs from PivotAnimationEndListener, which fires on normal end and also after cancel, so
        // the geometry at that moment is persisted and the corner rects rebuilt.
        val finalAction: () -> Unit = {
            updateTouchRects(this@FloatWindowImpl)
            PreferenceStore.putInt2("x", (floatView as FloatView).windowX)
            PreferenceStore.putInt2("y", (floatView as FloatView).windowY)
            PreferenceStore.putInt2("width", floatView.layoutParams.width)
            PreferenceStore.putInt2("height", floatView.layoutParams.height)
        }
        val windowView = floatView as FloatView
        val previousAnimator = windowView.animator
        // cancel fires the old animator's end listener, so its final action runs with the part-way
        // geometry before the new animation starts.
        if (previousAnimator != null && previousAnimator.isRunning) {//cancel previous animation if any
            previousAnimator.cancel()
        }
        val newAnimator = ValueAnimator.ofFloat(0f, 1f)
        // Duration in ms equals the width change: shrinking from 600 to 400 takes 200 ms, while an
        // unchanged width gives 0 ms and lands on the target at once.
        newAnimator.duration = Math.abs(windowView.layoutParams.width - targetX).toLong()
        newAnimator.addUpdateListener(PositionUpdateListener(windowView, targetX, pivotPoint, targetY, finalAction))
        newAnimator.addListener(PivotAnimationEndListener(windowView, targetX, pivotPoint, targetY, finalAction))
        // Stored on the FloatView so the next animateTo can find and cancel it.
        windowView.animator = newAnimator
        newAnimator.start()
    }


    /**
     * Only the animator field is cancelled; if startAnimator started it, the cancel triggers
     * AnimatorCleanupListener, which clears the field. The window stays on screen until dismiss.
     */
    override fun destroy() {
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    override fun setKeepScreenOnFlag(keepScreenOn: Boolean) {
        val windowView = floatView as FloatView
        if (keepScreenOn) {
            // `and` and `or` bind left to right: the flag is cleared, then set again only when
            // keepScreenOn is true.
            windowView.layoutParams.flags = windowView.layoutParams.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv() or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        } else {
            // or 0 leaves the flag cleared.
            windowView.layoutParams.flags = windowView.layoutParams.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv() or 0
        }
        // updateViewLayout throws when the root layout is not attached to the window manager; the
        // exception is dropped, and the changed flags still sit in the params.
        try {
            windowView.windowManager.updateViewLayout(windowView.rootLayout, windowView.layoutParams)
        } catch (ignored: Exception) {
        }
    }

    /**
     * firstShow is not reset here, so a later show takes the repeat path and only unhides the
     * container.
     */
    override fun dismiss() {
        val windowView = floatView as FloatView
        windowView.dismissed = true
        // Detaches the container from the root layout before the window itself is removed.
        windowView.rootLayout.removeAllViews()
        // The attachment check keeps a dismiss before show, or a second dismiss, from calling
        // removeView on a view the window manager does not hold.
        if (ViewCompat.isAttachedToWindow(windowView.rootLayout)) {
            windowView.windowManager.removeView(windowView.rootLayout)
        }
        showing = false

        builder.dragConfig?.onDismiss()
    }

    override fun isShowing(): Boolean {
        return showing
    }

    override fun show() {
        if (firstShow) {
            val windowView = floatView as FloatView
            // From API 25 (N_MR1) on, the window is always shown through showFallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                windowView.showFallback()
            } else {
                // Below API 25 on this manufacturer, API 23 and up use showFallback, and older
                // versions are added directly as TYPE_PHONE.
                if (Build.MANUFACTURER == "Xiaomi") {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        windowView.showFallback()
                    } else {
                        windowView.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
                        windowView.windowManager.addView(windowView.rootLayout, windowView.layoutParams)
                        // The keep-screen-on flag is set after addView, so it reaches the window
                        // only on a later updateViewLayout.
                        windowView.layoutParams.flags = windowView.layoutParams.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        // Reports the starting x, y, width and height to moveCallback once the
                        // window has been added.
                        windowView.moveCallback?.invoke(windowView.windowX, windowView.windowY, windowView.layoutParams.width, windowView.layoutParams.height)
                    }
                } else {
                    // Other manufacturers below API 25 first try TYPE_PHONE with keep-screen-on
                    // and hardware acceleration. Any exception empties and, if attached, removes
                    // the root layout, then falls back to showFallback.
                    try {
                        windowView.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
                        windowView.layoutParams.flags = windowView.layoutParams.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        windowView.windowManager.addView(windowView.rootLayout, windowView.layoutParams)
                        windowView.moveCallback?.invoke(windowView.windowX, windowView.windowY, windowView.layoutParams.width, windowView.layoutParams.height)
                    } catch (e: Exception) {
                        windowView.rootLayout.removeAllViews()
                        if (ViewCompat.isAttachedToWindow(windowView.rootLayout)) {
                            windowView.windowManager.removeView(windowView.rootLayout)
                        }
                        windowView.showFallback()
                    }

                }
            }

            // Set on every first-show path, including the fallback ones.
            firstShow = false
            showing = true
        } else {
            // A repeat call returns early while showing; otherwise it only makes the container
            // visible, since the window was already added.
            if (showing) {
                return
            }
            container.visibility = View.VISIBLE
            showing = true

        }
        // Reached on each show that does not return early, so onShow is not repeated for a window
        // that is already showing.
        builder.dragConfig?.onShow()
    }

    /**
     * Returns the inner container, not the FloatView's root layout that the window manager holds.
     */
    override fun getView(): View = container

}
