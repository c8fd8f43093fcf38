/*
 * Contract for an overlay the player shows in a container. showOverlay receives a canShow check
 * and an onResult callback; the other calls pass flags, control states and playback events.
 */
package player.cast

import android.view.ViewGroup

interface PlayerOverlay {
    fun setFlag(id: String, flag: Boolean)
    fun showOverlay(index: Int, container: ViewGroup, canShow: () -> Boolean, onResult: (Boolean) -> Unit)
    fun setControls(enabled: Boolean, animate: Boolean, delta: Boolean)
    fun setListener(listener: (Int) -> Unit)
    fun isEnabledAt(index: Int): Boolean
    fun reset()
    fun dismiss()
    /** The player page opened; fromPullUp when another app opened it. */
    fun onPlayerEnter(referrer: String?, fromPullUp: Boolean)
    fun onPlayEnd(error: Boolean, floating: Boolean, background: Boolean)
}
