package com.dorverel.transfer.feature.player.ui

/** Hears every move and resize of the float window: the player keeps its zoom level in step with the width. */
class FloatMoveListener(private val player: FloatPlayer) : (Int, Int, Int, Int) -> Unit {
    override fun invoke(x: Int, y: Int, width: Int, height: Int) {
        player.updateZoomStatus(width)
    }
}
