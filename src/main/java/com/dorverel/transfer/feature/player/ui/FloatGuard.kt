package com.dorverel.transfer.feature.player.ui

/** Taps on a float window are ignored for 800 ms after it was made (FloatPlayer.lastActionTime). */
object FloatGuard {
    val blockClick: Boolean
        get() = System.currentTimeMillis() - FloatPlayer.lastActionTime < 800
}
