/*
 * Wraps an onEnd action so that a() runs it, while the three other overrides do nothing.
 */
package com.dorverel.transfer.feature.player.ui.ui

import e.q.a.b

class PlaybackEndCallback(private val onEnd: () -> Unit) : b {
    override fun a() {
        onEnd.invoke()
    }

    override fun a(frameIndex: Int, percentage: Double) = Unit

    override fun b() = Unit

    override fun onPause() = Unit

}
