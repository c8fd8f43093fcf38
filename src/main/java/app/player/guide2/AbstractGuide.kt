/*
 * Base class for player guide steps, tied to the PlayerPresenter looked up by the session tag.
 * Subclasses get helpers for these jobs: inflating the gesture-guide overlay from its ViewStub,
 * sending touches on it to the player's PlayerTouchView, and tagging each finished gesture in a
 * "new_user_guide" analytics event. Further helpers show a skip confirmation that moves to the
 * next guide and measure one view's position inside another. onAttach clears any touch listener
 * left on the overlay. onDetach disables the orientation listener shared through
 * GuideStepNavigation.
 */
package app.player.guide2

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.annotation.DimenRes
import app.analytics.AnalyticsEvent
import e.a.a.a.a.c.util.IdPrefixChecks
import app.player.guide.GuideStep
import app.player.guide.GuideStepNavigation.isPortrait
import app.player.guide.GuideStepNavigation.nextGuide
import app.player.guide.GuideStepNavigation.sensorListener
import app.player.guide.GuideUtil
import app.player.local.GuideUtils
import app.common.CommonEnv
import app.player.media.util.MediaUtilsKt.getHostActivity
import app.util.AppHelper
import app.util.launchMain
import com.player.ui.R
import com.dorverel.transfer.feature.player.ui.controller.views.PlayerTouchView
import com.dorverel.transfer.feature.player.ui.utils.PlayerUICommonDialog
import kotlinx.coroutines.GlobalScope
import player.presenter.PlayerPresenter

/**
 * sessionTag is mutable, but presenter is resolved once at construction, so changing sessionTag
 * later does not change which presenter this step uses.
 */
abstract class AbstractGuide(var sessionTag:String):GuideStep {
    protected val presenter = PlayerPresenter.getPresenter(sessionTag)



    /**
     * Reads the dimension through CommonEnv's context rather than a view's context, and returns it
     * as a truncated integer pixel offset.
     */
    protected fun getDimenPx(@DimenRes dimenId: Int): Int {
        return CommonEnv.getContext().resources.getDimensionPixelOffset(dimenId)
    }
    /**
     * Builds the "from" analytics value from the presenter's source tag. The Type2 variant check
     * is tried first, then the Type1 check, and an empty string is returned when neither matches.
     */
    protected fun getFromSource():String {
        val sourceTag = presenter.sourceTag
        return if (IdPrefixChecks.isType2VariantId(sourceTag)) {
            "vidmate"
        } else if (IdPrefixChecks.isType1Id(sourceTag)) {
            "launch"
        } else ""
    }

    /**
     * Inflating a ViewStub removes the stub from the hierarchy. On later calls the stub lookup
     * therefore yields null and the overlay already inflated is found directly. The result is null
     * only if neither the stub nor the overlay exists.
     */
    protected fun inflateGestureGuide(contentView:ViewGroup): FrameLayout? {
        val viewStub = contentView.findViewById<ViewStub>(R.id.view_stub_gesture_guide)
        viewStub?.inflate()
        return contentView.findViewById(R.id.player_gesture_guide_view)
    }

    /**
     * Drops any touch listener installed by showGestureGuide for an earlier step, so the shared
     * overlay no longer drives the player until a subclass installs a new one.
     */
    override fun onAttach(contentView: ViewGroup) {
        val layout = contentView.findViewById<View>(R.id.player_gesture_guide_view)
        layout?.setOnTouchListener(null)
    }

    /**
     * Hides only the direct children; the layout itself keeps its own visibility.
     */
    protected fun hideChildViews(layout: FrameLayout) {
        for (i in 0 until layout.childCount) {
            val view = layout.getChildAt(i)
            view.visibility = View.GONE
        }
    }

    /**
     * The overlay's listener passes every event to the bottom PlayerTouchView and returns that
     * view's result, so the overlay consumes exactly what the player consumed. Clicks on the touch
     * view stay off while the guide shows; the confirm action in showSkipDialog turns them back
     * on.
     */
    protected fun showGestureGuide(contentView: ViewGroup,fromPage:String,onDoubleClick: (()->Unit)?=null,onSwipeEnd: (()->Unit)?=null) {
        val myLayout = inflateGestureGuide(contentView)
        if (myLayout != null) {
            val touchView = contentView.findViewById<PlayerTouchView>(R.id.bottom_view)
            touchView?.canClick = false
            // Remembers the lastChangeActionTime of the last reported gesture, so a later UP or
            // CANCEL for the same action is not reported again. It is captured by the listener and
            // kept across events.
            var lastTime: Long? = null
            // Fades the overlay back in over 300 ms. It is one shared Runnable instance so a
            // pending run can be removed with removeCallbacks.
            val fadeIn = Runnable { myLayout.animate().alpha(1f).setDuration(300).start() }
            // Touches on the guide overlay are forwarded to the player's touch view
            myLayout.setOnTouchListener { v, event ->
                val onTouchEvent = touchView!!.onTouchEvent(event)
                // On a double tap the overlay disappears at once and fades back 600 ms later.
                // Cancelling the running animation and any pending fadeIn first means a repeated
                // double tap restarts the delay instead of stacking fades.
                if (touchView.doubleClick) {
                    onDoubleClick?.invoke()
                    myLayout.animate().cancel()
                    myLayout.removeCallbacks(fadeIn)
                    myLayout.alpha = 0f
                    myLayout.postDelayed(fadeIn, 600L)
                }else {
                    when (event.action) {
                        // Fades the overlay out while a finger is down, so the player underneath
                        // can be seen during the gesture.
                        MotionEvent.ACTION_DOWN -> {
                            myLayout.animate().alpha(0f).setDuration(300).start()
                        }
                        MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                                myLayout.animate().alpha(1f).setDuration(300).start()
                                // onSwipeEnd fires only when the gesture that just ended was
                                // recorded by the touch view as a brightness, zoom or volume
                                // action.
                                if (touchView.lastAction == "action_bri" || touchView.lastAction == "action_geszoom" ||
                                    touchView.lastAction == "action_vol"
                                ) onSwipeEnd?.invoke()
                        }
                    }
                }

                // Report each finished gesture only once
                if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)&&
                    (lastTime!=touchView.lastChangeActionTime&&touchView.lastAction!=null)) {
                    // Example: a swipe stamped at time T is reported on its first UP. Any later UP
                    // whose lastChangeActionTime is still T fails the comparison and is skipped.
                    lastTime = touchView.lastChangeActionTime
                    // Turns the touch view's action name into the act value. A center double tap
                    // gives play when the presenter is ready and pause otherwise, and an unknown
                    // action gives an empty string.
                    val act = touchView.lastAction?.let {
                        when (it) {
                            "action_bri" -> {
                                "gesbri"
                            }
                            "action_vol" -> {
                                "gesvol"
                            }
                            "action_geszoom" -> {
                                "geszoom"
                            }
                            "action_doube_center" -> {
                                if (presenter.isReady) "play" else "pause"
                            }
                            "action_fast_forward" ->{
                                "Fast forward"
                            }
                            "action_rewind" ->{
                                "rewind"
                            }
                            else -> ""
                        }
                    }?:""
                    (AppHelper.getServiceConfig(
                        "new_user_guide"
                    ) as AnalyticsEvent).apply {
                        // The object under "new_user_guide" is cast to AnalyticsEvent, so the cast
                        // throws if the service config returns any other type.
                        addParam("from", getFromSource())
                        addParam("page", fromPage)
                        addParam("act", act)
                        this.sessionId = GuideUtils.sessionId
                    }
                }
                onTouchEvent
            }
        }

    }

    /**
     * Only disables the shared orientation listener; the reference stays in GuideStepNavigation,
     * whereas FinishGuide also sets it to null.
     */
    override fun onDetach(contentView: ViewGroup?) {
        sensorListener?.disable()
    }

    /**
     * Shows nothing when the view's context has no host activity.
     */
    protected fun showSkipDialog(contentView: ViewGroup,fromPage:String) {
        val activity = getHostActivity(contentView.context)
        if(activity!=null) {
            val title = getResourceString(contentView.context,R.string.video_tips)
            val message = getResourceString(contentView.context,R.string.player_ui_skip_content)
            val cancelText = getResourceString(contentView.context,R.string.video_cancel)
            val okText = getResourceString(contentView.context,R.string.player_ui_skip_big)
            val onCancel: () -> Unit = {}
            // Confirming runs these steps: release the presenter, hide the overlay, save the skip
            // state on the main dispatcher, advance with nextGuide using 1, and turn clicks on the
            // touch view back on. It then calls prepare on the touch view's callback and fills the
            // skip_sure event.
            val onOk: () -> Unit =
                {
                    presenter.onRelease()
                    contentView.findViewById<View>(R.id.player_gesture_guide_view).visibility =
                        View.GONE
                    GlobalScope.launchMain {
                        GuideUtil.setLastGuideState(CommonEnv.getContext(),GuideUtil.GUIDE_STATE_SKIP)
                    }
                    nextGuide(sessionTag,contentView, 1)
                    contentView.findViewById<PlayerTouchView>(R.id.bottom_view)?.canClick = true
                    contentView.findViewById<PlayerTouchView>(R.id.bottom_view)?.apply {
                        mIControllerTouchCallBack?.prepare()
                    }
                    (AppHelper.getServiceConfig(
                        "new_user_guide"
                    ) as AnalyticsEvent).apply {
                        addParam("from", getFromSource())
                        addParam("page", fromPage)
                        addParam("act", "skip_sure")
                        this.sessionId = GuideUtils.sessionId
                    }
                }

            PlayerUICommonDialog(
                activity,
                title,
                message,
                cancelText,
                okText,
                onCancel,
                onOk
            ).show()
            (AppHelper.getServiceConfig(
                "new_user_guide"
            ) as AnalyticsEvent).apply {
                // The skip_tips event is filled as soon as the dialog opens, before either button
                // is chosen. Cancel does nothing beyond closing the dialog.
                addParam("from", getFromSource())
                addParam("page", "skip_tips")
                this.sessionId = GuideUtils.sessionId
            }
        }
    }

    protected fun getResourceString(context: Context,resId: Int): String = context.resources.getString(resId)

    /**
     * For each view whose parent is a ViewGroup, the parent's second child is made VISIBLE in
     * landscape (isPortrait false) and GONE in portrait. The listed views change only if they are
     * themselves that child.
     */
    protected fun updateSvgVisibility(svgViewList: List<View>) {
        val visibility = if (!isPortrait) View.VISIBLE else View.GONE
        svgViewList.forEach { v ->
            if (v.parent is ViewGroup) {
                val parent = v.parent as ViewGroup
                val currentSelectedPhysics = parent.getChildAt(1)
                currentSelectedPhysics.visibility = visibility
                val categoryPhysics = parent.getChildAt(0)
            }
        }
    }

    /**
     * Both rects come from getGlobalVisibleRect in screen coordinates, so subtracting the source's
     * origin places the target inside the source while keeping the target's visible size. Example:
     * a target at (300,120)-(348,168) and a source at (0,100) give (300,20)-(348,68). A clipped
     * target gives a smaller rect.
     */
    protected fun getRelativeRect(targetView: View, sourceView: View): Rect {
        val targetRect = Rect().also { targetView.getGlobalVisibleRect(it) }
        val sourceRect = Rect().also { sourceView.getGlobalVisibleRect(it) }
        val left = targetRect.left - sourceRect.left
        val top = targetRect.top - sourceRect.top
        val right = left + targetRect.width()
        val bottom = top + targetRect.height()
        return Rect(left, top, right, bottom)
    }
    /**
     * Empties the container that BubbleGuide fills with its bubble.
     */
    protected fun clearBubbles(contentView:ViewGroup){
        contentView.findViewById<FrameLayout>(R.id.flControllViewBubble)?.removeAllViews()
    }
}
