package player.presenter

/** Told by the playlist to switch to its current video. */
interface PlaybackStateListener {
    fun reset()
}
