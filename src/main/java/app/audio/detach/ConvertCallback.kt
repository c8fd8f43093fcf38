package app.audio.detach

/** Where a detach reports its progress (in percent) and the media duration in ms. */
interface ConvertCallback {
    fun notifyProgress(progress: Float, duration: Long)
}
