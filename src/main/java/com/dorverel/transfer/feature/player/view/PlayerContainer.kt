package com.dorverel.transfer.feature.player.view

import android.content.Context
import android.widget.FrameLayout

/** The player's view: the video picture with the controls over it. */
class PlayerContainer(context: Context) : FrameLayout(context) {
    /** The controls a container carries. */
    interface PlayerControls
}
