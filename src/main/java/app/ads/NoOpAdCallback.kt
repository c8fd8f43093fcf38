/*
 * Implements PlayerOverlay with no behavior at all. isEnabledAt reports false for every function,
 * so callers see the overlay as disabled everywhere. showOverlay never calls isCanShowAd or
 * clickCallback, and setListener never keeps the listener, so none of those callbacks ever fire.
 */
package app.ads

import android.view.ViewGroup
import player.cast.PlayerOverlay

class NoOpAdCallback : PlayerOverlay {
    override fun setListener(listener: (Int) -> Unit) {

    }

    override fun setFlag(name: String, enable: Boolean) {

    }

    override fun setControls(hasPrev: Boolean, hasNext: Boolean, hasHideOverlay: Boolean) {

    }

    override fun dismiss() {

    }

    override fun reset() {

    }

    override fun showOverlay(from: Int, container: ViewGroup, isCanShowAd: () -> Boolean, clickCallback: (Boolean) -> Unit) {

    }

    override fun isEnabledAt(function: Int): Boolean {
        return false
    }

    override fun onPlayerEnter(referrer: String?, fromPullUp: Boolean) {

    }

    override fun onPlayEnd(error: Boolean, floating: Boolean, background: Boolean) {

    }
}
