package app.player.guide2

import android.view.ViewGroup
import app.player.media.util.MediaUtilsKt.getHostActivity
import com.dorverel.transfer.feature.player.ui.utils.PlayerUICommonDialog
import com.player.ui.R

/**
 * Opens the guide while the phone is held upright: it tells the user to turn the phone for the
 * tutorial. Its button runs onSkip, which the guide sets to what follows.
 */
class SkipDialog(sessionTag: String) : AbstractGuide(sessionTag) {
    var onSkip: () -> Unit = {}

    override fun getPriority() = 0

    override fun onAttach(contentView: ViewGroup) {
        super.onAttach(contentView)
        val activity = getHostActivity(contentView.context) ?: return
        PlayerUICommonDialog(
            activity,
            getResourceString(activity, R.string.player_ui_guide_title),
            getResourceString(activity, R.string.player_ui_guide_rotate),
            "",
            getResourceString(activity, R.string.ok),
            {},
            { onSkip() }
        ).show()
    }
}
