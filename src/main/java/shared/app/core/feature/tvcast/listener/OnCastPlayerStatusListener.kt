package shared.app.core.feature.tvcast.listener

import shared.app.core.feature.tvcast.model.CastStatusModel

/** Hears the device's playback: its position and duration, and its state when it changes. */
interface OnCastPlayerStatusListener {
    fun onSuccess(castStatusModel: CastStatusModel)

    /** 1 playing, 2 paused, 4 finished, 9 media error. */
    fun onChangePlaybackState(state: Int)
}
