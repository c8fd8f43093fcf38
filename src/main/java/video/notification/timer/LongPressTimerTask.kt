package video.notification.timer

import com.dorverel.transfer.feature.player.ui.ui.widget.LongPressView
import java.util.TimerTask

/**
 * Runs on the Timer's background thread, so it must not touch the view directly.
 */
class LongPressTimerTask(private val view: LongPressView) :TimerTask() {
    override fun run() {
        // report action 2 to the listener on the view's thread
        view.post {
            view.onActionListener?.invoke(2)
        }
    }
}
