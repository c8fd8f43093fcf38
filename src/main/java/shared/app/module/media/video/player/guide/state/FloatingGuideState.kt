package shared.app.module.media.video.player.guide.state

/** Whether the float-play guide dialog is on screen (it is offered at most once at a time). */
object FloatingGuideState {
    @JvmField var isShown = false
}
