package screen

import android.content.Context
import android.view.ViewGroup
import playercore.MediaPlayerProxy

/**
 * Moves a player between screens (the float window and the full-screen page). screenState 258 is
 * full screen; savedState is the play state when the move began.
 */
class ScreenSwitchProxy(@JvmField var player: MediaPlayerProxy?) {
    @JvmField var screenState = 0
    @JvmField var savedState = 0
    @JvmField var context: Context? = null
    @JvmField var container: ViewGroup? = null
}
