/*
 * Adds host-view hooks to the player callbacks. Only getPlayerViewContainer and onBackEvent must
 * be implemented.
 */
package player.presenter

import android.widget.FrameLayout
import app.player.callback.PlayerCallback

interface PlayerHost : PlayerCallback {
    fun initPlayerView() {}
    fun getPlayerViewContainer(): FrameLayout
    fun onPlayerAttached() {}
    fun onVideoSwitched() {}
    fun onCompleted() {}
    fun onEnterFloat() {}
}
