package app.player.media.util

import app.player.local.VideoInfo2

/** A video opened through a content:// URI (no file path: it can't be cut, shared or cast). */
fun isContentUriVideo(videoInfo: VideoInfo2?): Boolean = videoInfo?.path?.startsWith("content://") == true
