/*
 * Bubble step with priority 7 that points at the equalizer button. It sets the bubble beside the
 * button, vertically centered, and fills an equalizer page event each time the bubble reappears.
 */
package app.player.guide2

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.analytics.AnalyticsEvent
import app.player.local.GuideUtils
import app.util.AppHelper
import com.player.ui.R
import app.player.media.util.getScreenWidth
import app.player.media.util.isRtlLayout

class EqualizerGuide(sessionTag:String):BubbleGuide(sessionTag) {
    override fun getPriority(): Int {
        return 7
    }

    override fun onAttach(contentView: ViewGroup) {
        super.onAttach(contentView)
    }

    /**
     * In LTR the bubble ends one qb_px_4 gap before the anchor, corrected for the container's left
     * padding. Example: anchor left 900, bubble width 200, a gap resolving to 4 and padding 0 give
     * x = 696. In RTL the offset is taken from the anchor's right edge relative to the screen
     * width.
     */
    override fun positionBubble(anchorView: View, container: ViewGroup, bubbleView: FrameLayout) {
        val relativeRect = getRelativeRect(anchorView, container)
        val x = if (anchorView.context.isRtlLayout()) {
            relativeRect.right + bubbleView.measuredWidth - anchorView.context.getScreenWidth() + getDimenPx(R.dimen.qb_px_4)
        } else {
            relativeRect.left - bubbleView.measuredWidth - container.context.resources.getDimensionPixelOffset(
                R.dimen.qb_px_4
            ) - container.paddingLeft
        }
        // Centers the bubble on the anchor's midpoint. Example: anchor top 40 and bottom 88 with
        // bubble height 30 give y = 64 - 15 = 49.
        val y =  (relativeRect.top + relativeRect.bottom) / 2 - bubbleView.measuredHeight / 2
        bubbleView.translationX = x.toFloat()
        bubbleView.translationY = y.toFloat()
    }

    override fun getBubbleIconRes(): Int {
        return R.drawable.player_ui_bubble_right
    }

    override fun getBubbleTextRes(): Int {
        return R.string.player_ui_bubble_quality
    }

    override fun getAnchorViewId(): Int {
        return R.id.ivEqualizer
    }

    override fun onBubbleShown() {
        (AppHelper.getServiceConfig(
            "new_user_guide"
        ) as AnalyticsEvent).apply {
            addParam("from", getFromSource())
            addParam("page", "equalizer")
            this.sessionId = GuideUtils.sessionId
        }
    }
}
