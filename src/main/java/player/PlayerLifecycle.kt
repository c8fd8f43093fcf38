package player

/** What the player asks of its presenter: may it play now, and play/pause on its behalf. */
interface PlayerLifecycle {
    fun checkState(): Boolean
    fun pause()
    fun resume()
    fun isPlaying(): Boolean
}
