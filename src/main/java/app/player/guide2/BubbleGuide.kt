/*
 * Guide step that shows a text bubble next to a player control chosen by the subclass. onAttach
 * inflates the bubble into the shared bubble container, tints it, measures it at natural size and
 * has the subclass place it against the anchor. A global layout listener hides the bubble when the
 * anchor stops being shown. When the anchor reappears it shows the bubble again, repositions it
 * and calls onBubbleShown. An orientation listener kept in GuideStepNavigation repositions the
 * bubble after rotation, and onDetach removes the layout listener and drops the container.
 */
package app.player.guide2

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import app.player.guide.GuideStepNavigation.isPortrait
import app.player.guide.GuideStepNavigation.sensorListener
import com.player.ui.R
import android.content.Context

abstract class BubbleGuide(sessionTag:String): AbstractGuide(sessionTag) {
    /**
     * Kept so that onDetach removes the same listener instance that onAttach registered.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Refers to the shared bubble container, not the inflated bubble; it is null before attach and
     * after detach.
     */
    private var bubbleLayout: FrameLayout? = null

    override fun onDetach(contentView: ViewGroup?) {
        super.onDetach(contentView)
        // Without this removal the listener would keep toggling the bubble's visibility after the
        // step is detached.
        bubbleLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        bubbleLayout = null
    }

    override fun onAttach(contentView: ViewGroup) {
        super.onAttach(contentView)
        val bubbleContainer = contentView.findViewById<FrameLayout>(R.id.flControllViewBubble)
        if (bubbleContainer != null) {
            bubbleLayout = bubbleContainer
            // Clears a bubble left by an earlier step so only one bubble shows.
            bubbleLayout?.removeAllViews()
            val anchorView = contentView.findViewById<View>(getAnchorViewId())
            if (anchorView != null) {
                val bubbleView = LayoutInflater.from(contentView.context)
                    .inflate(R.layout.player_ui_layout_bubble, contentView, false)
                // This local flBubble frame shadows the field. Below, an unqualified bubbleLayout
                // means the bubble's own frame, while this.bubbleLayout means the container.
                val bubbleLayout: FrameLayout = bubbleView.findViewById(R.id.flBubble)
                val tvBubble: TextView = bubbleView.findViewById(R.id.tvBubble)
                tvBubble.text = contentView.resources.getString(getBubbleTextRes())
                val drawable = contentView.resources.getDrawable(getBubbleIconRes())
                // SRC_IN keeps the drawable's shape but paints it entirely in the primary color.
                drawable.setColorFilter(
                    c0.a.b.a.b.c(
                        contentView.context,
                        R.color.player_ui_colorPrimary
                    ), PorterDuff.Mode.SRC_IN
                )
                bubbleLayout.setBackgroundDrawable(drawable)
                // A size of 2^30 - 1 with UNSPECIFIED lets the container measure at its natural
                // size, so positionBubble has valid measured sizes before the first layout pass.
                val spec = View.MeasureSpec.makeMeasureSpec(
                    (1 shl 30) - 1,
                    View.MeasureSpec.UNSPECIFIED
                )
                this.bubbleLayout?.addView(bubbleView)
                this.bubbleLayout?.measure(spec, spec)
                positionBubble(anchorView, contentView, this.bubbleLayout!!)
                // Records whether the anchor is shown; the listener acts only when this changes,
                // so ordinary layout passes do nothing.
                var wasShown = anchorView.isShown
                // Follows the anchor's visibility and repositions the bubble when it reappears
                var layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (wasShown != anchorView.isShown) {
                            if (anchorView.isShown) {
                                onBubbleShown()
                                bubbleLayout.visibility = View.VISIBLE
                                this@BubbleGuide.bubbleLayout?.let {
                                    positionBubble(
                                        anchorView,
                                        contentView,
                                        it
                                    )
                                }
                            } else {
                                bubbleLayout.visibility = View.INVISIBLE
                            }
                            wasShown = anchorView.isShown
                        }
                    }
                }
                this.layoutListener = layoutListener

                this.bubbleLayout?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

                // The watcher is stored in GuideStepNavigation, so AbstractGuide.onDetach and
                // FinishGuide can disable it later.
                val orientationWatcher = OrientationWatcher(
                    contentView,
                    anchorView,
                    contentView.context,
                    3
                )

                orientationWatcher.enable()
                sensorListener = orientationWatcher
            }
        }
    }

    /**
     * If no view with this id is found, no bubble, layout listener or orientation watcher is set
     * up.
     */
    @IdRes
    abstract fun getAnchorViewId(): Int
    @StringRes
    abstract fun getBubbleTextRes(): Int
    @DrawableRes
    abstract fun getBubbleIconRes(): Int
    abstract fun onBubbleShown()

    /**
     * Receives the container, not the bubble frame; implementations set its translation from its
     * measured size.
     */
    abstract fun positionBubble(anchorView: View, container: ViewGroup, bubbleView: FrameLayout)



    /**
     * Compares isPortrait from GuideStepNavigation instead of the reported angle, and posts a
     * reposition to the content view's queue when it flips.
     */
    private inner class OrientationWatcher(
        private val group: ViewGroup,
        private val anchor: View,
        context: Context,
        rate:Int
    ):OrientationEventListener(context,rate){
        // Holds the last seen isPortrait value; a repost happens only when the current value
        // differs.
        var wasLandscape: Boolean = isPortrait
        override fun onOrientationChanged(orientation: Int) {
            if (isPortrait != wasLandscape) {
                wasLandscape = isPortrait
                group.post(BubbleRefresher())
            }
        }

        private inner class BubbleRefresher : Runnable {
            override fun run() {
                // Does nothing if detach has already cleared the container.
                bubbleLayout?.let {
                    positionBubble(anchor,group, it) }
            }
        }
    }

}
