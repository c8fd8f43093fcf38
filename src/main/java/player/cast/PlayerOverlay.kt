package player.cast

import android.view.ViewGroup

interface PlayerOverlay {
    fun setFlag(id: String, flag: Boolean)
    /**
     * canShow is a predicate to check; onResult takes the Boolean outcome.
     */
    fun showOverlay(index: Int, container: ViewGroup, canShow: () -> Boolean, onResult: (Boolean) -> Unit)
    fun setControls(enabled: Boolean, animate: Boolean, delta: Boolean)
    fun setListener(listener: (Int) -> Unit)
    fun isEnabledAt(index: Int): Boolean
    fun reset()
    fun dismiss()
}
