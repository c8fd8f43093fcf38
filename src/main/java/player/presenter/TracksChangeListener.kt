package player.presenter

interface TracksChangeListener {
    fun onTracksChanged()
}
