package app.player.presenter

import player.presenter.PlayerPresenter

/** The music player has taken the audio ("open in music"): the page no longer waits for it. */
object OpenInMusicCallback : () -> Unit {
    override fun invoke() {
        PlayerPresenter.currentPresenter?.openInMusicPending = false
    }
}
