package com.dorverel.transfer.feature.player.ui

import app.player.callback.PlayerCallback
import player.presenter.PlayerHost

/**
 * The player's events for those outside the player that listen to it (added with addListener):
 * seeks and errors in the float window, as the full-screen page hands them to its own callback.
 */
object PlayerApiImpl {
    private val listeners = mutableListOf<PlayerCallback>()

    @JvmStatic
    fun addListener(listener: PlayerCallback) {
        if (listener !in listeners) listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: PlayerCallback) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun notifySeekStart(host: PlayerHost) = listeners.toList().forEach { it.onSeekStart() }

    @JvmStatic
    fun notifySeekEnd(host: PlayerHost) = listeners.toList().forEach { it.onSeekEnd() }

    @JvmStatic
    fun notifyPlayerError(host: PlayerHost) = listeners.toList().forEach { it.onPlayerError() }
}
