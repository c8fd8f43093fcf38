package app.player.guide2

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.analytics.AnalyticsEvent
import app.player.guide.GuideStepNavigation.nextGuide
import app.player.local.GuideUtils
import app.util.AppHelper
import com.player.ui.R

/**
 * A bubble under one of the controller's buttons. The step moves on when the button does what the
 * bubble tells (the controller calls nextGuide with this step) or when the bubble is tapped.
 */
abstract class AnchorBubbleGuide(
    sessionTag: String,
    private val priority: Int,
    private val anchorId: Int,
    private val textRes: Int,
    private val page: String
) : BubbleGuide(sessionTag) {

    override fun getPriority() = priority

    override fun getAnchorViewId() = anchorId

    override fun getBubbleTextRes() = textRes

    override fun getBubbleIconRes() = R.drawable.player_ui_bubble_right

    override fun onAttach(contentView: ViewGroup) {
        super.onAttach(contentView)
        contentView.findViewById<View>(R.id.flBubble)?.setOnClickListener {
            nextGuide(sessionTag, contentView, nextStep)
        }
    }

    /** Below the anchor, centred on it and kept inside the container. */
    override fun positionBubble(anchorView: View, container: ViewGroup, bubbleView: FrameLayout) {
        val rect = getRelativeRect(anchorView, container)
        val maxX = maxOf(0, container.width - bubbleView.measuredWidth)
        bubbleView.translationX = (rect.centerX() - bubbleView.measuredWidth / 2).coerceIn(0, maxX).toFloat()
        bubbleView.translationY = (rect.bottom + getDimenPx(R.dimen.qb_px_4)).toFloat()
    }

    override fun onBubbleShown() {
        (AppHelper.getServiceConfig("new_user_guide") as AnalyticsEvent).apply {
            addParam("from", getFromSource())
            addParam("page", page)
            this.sessionId = GuideUtils.sessionId
        }
    }
}
