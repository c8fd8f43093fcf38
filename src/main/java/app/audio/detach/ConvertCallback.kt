package app.audio.detach

/** Where a detach reports its progress (0..1) and the media duration in ms. */
interface ConvertCallback {
    fun notifyProgress(progress: Float, duration: Long)
}
