package app.player.guide2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.guide.GuideStepNavigation.nextGuide
import com.dorverel.transfer.feature.player.ui.controller.views.PlayerTouchView
import com.player.ui.R

/**
 * The gesture step: an overlay over the player that tells the touch gestures and passes touches
 * on to the player. A double tap or a brightness, volume or zoom swipe moves on; Skip asks first.
 */
class PlayGuide(sessionTag: String) : AbstractGuide(sessionTag) {
    private var overlay: FrameLayout? = null

    override fun getPriority() = 1

    override fun onAttach(contentView: ViewGroup) {
        super.onAttach(contentView)
        val layout = inflateGestureGuide(contentView) ?: return
        hideChildViews(layout)
        val content = layout.findViewById(R.id.llGestureGuide)
            ?: LayoutInflater.from(contentView.context).inflate(R.layout.player_ui_guide_gesture, layout, false)
                .also { layout.addView(it) }
        content.visibility = View.VISIBLE
        content.findViewById<View>(R.id.tvGuideSkip).setOnClickListener { showSkipDialog(contentView, "gesture") }
        layout.visibility = View.VISIBLE
        overlay = layout
        val moveOn = { nextGuide(sessionTag, contentView, nextStep) }
        showGestureGuide(contentView, "gesture", moveOn, moveOn)
    }

    override fun onDetach(contentView: ViewGroup?) {
        super.onDetach(contentView)
        overlay?.let {
            it.setOnTouchListener(null)
            it.visibility = View.GONE
            (it.parent as? ViewGroup)?.findViewById<PlayerTouchView>(R.id.bottom_view)?.canClick = true
        }
        overlay = null
    }
}
