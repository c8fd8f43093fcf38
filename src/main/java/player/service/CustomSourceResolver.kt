package player.service

import app.player.local.VideoInfo2

/** Turns a video into the URL to play, where a part of the app knows a better one. */
interface CustomSourceResolver {
    fun canResolve(videoInfo: VideoInfo2): Boolean
    fun resolve(videoInfo: VideoInfo2): String?
}
