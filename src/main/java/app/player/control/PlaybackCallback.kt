package app.player.control

import android.view.View
import app.media.player.PlayerCallback

/** What the controls tell the player: a control was tapped, a report is due, the controls failed. */
interface PlaybackCallback : PlayerCallback {
    fun onControllerClick(view: View)
    fun onReport()
    fun onError(what: Int, extra: Int)
    fun isListShowing(): Boolean
    /** 1001 for a player that fills the screen. */
    fun getEntryType(): Int
    /** 0 all controls; 2 no progress bar; 3 the progress bar can't be moved; other values hide previous/next. */
    fun getControlMode(): Int
}
