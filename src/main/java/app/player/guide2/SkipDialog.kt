package app.player.guide2

import android.view.OrientationEventListener
import android.view.ViewGroup
import app.player.guide.GuideStepNavigation.sensorListener
import app.player.media.util.MediaUtilsKt.getHostActivity
import com.dorverel.transfer.feature.player.ui.utils.PlayerUICommonDialog
import com.player.ui.R

/**
 * Opens the guide while the phone is held upright: it tells the user to turn the phone for the
 * tutorial. Its button, or turning the phone sideways, runs onSkip, which the guide sets to what
 * follows.
 */
class SkipDialog(sessionTag: String) : AbstractGuide(sessionTag) {
    var onSkip: () -> Unit = {}

    override fun getPriority() = 0

    override fun onAttach(contentView: ViewGroup) {
        super.onAttach(contentView)
        val activity = getHostActivity(contentView.context) ?: return
        val dialog = PlayerUICommonDialog(
            activity,
            getResourceString(activity, R.string.player_ui_guide_title),
            getResourceString(activity, R.string.player_ui_guide_rotate),
            "",
            getResourceString(activity, R.string.ok),
            {},
            { onSkip() }
        )
        dialog.show()
        // The next step's attach turns this watcher off (GuideStepNavigation.showGuide).
        sensorListener = object : OrientationEventListener(activity) {
            override fun onOrientationChanged(orientation: Int) {
                if (dialog.isShowing && (orientation in 60..120 || orientation in 240..300)) {
                    disable()
                    dialog.dismiss()
                    onSkip()
                }
            }
        }.apply { enable() }
    }
}
