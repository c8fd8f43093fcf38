package player.history

import app.player.history.selelctOrAddVideoInfo
import app.player.local.VideoInfo2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine body that loads what the media database remembers of a video (position, speed,
 * tracks, subtitle) into it, and hands it on; null when the file is not in the database.
 */
class LoadHistoryTask(
    private val video: VideoInfo2,
    private val callback: (VideoInfo2?) -> Unit,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val load: suspend () -> Unit = {
            selelctOrAddVideoInfo(video) { stored ->
                if (stored == null) {
                    callback(null)
                } else {
                    video.id = stored.id
                    video.position = stored.currentPos
                    if (stored.durationTime > 0) video.duration = stored.durationTime
                    video.playSpeed = stored.playSpeed
                    video.decoderType = stored.decoderType
                    video.videoMode = stored.videoMode
                    video.width = stored.width
                    video.height = stored.height
                    video.rotationDegrees = stored.rotationDegrees
                    video.size = stored.size
                    video.encrypted = stored.encrypted
                    video.favorite = stored.collected
                    video.subtitleTrack = stored.selectSubtitleIdOrPath
                    video.externalSubtitle = stored.subtitlePath
                    video.subtitleOffset = stored.subtitleOffset
                    video.subtitleTextSize = stored.subtitleTextSize
                    video.subtitleTextColor = stored.subtitleColor
                    video.audioTrackId = stored.audioTrackId
                    if (video.siteInfo == null) video.siteInfo = stored.siteInfo
                    callback(video)
                }
            }
        }
        return load.startCoroutineUninterceptedOrReturn(continuation)
    }
}
