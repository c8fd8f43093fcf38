package shared.app.module.media.video.player.volume

/** Set while the player page handles a back press (from the press until the page resumes). */
object VolumeState {
    @JvmField var backPressedFlag = false
}
