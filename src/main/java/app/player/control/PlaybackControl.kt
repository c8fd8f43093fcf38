/*
 * Declares the playback operations a player implementation must provide: preparing, starting,
 * seeking and resizing, then volume, speed, control visibility and progress updates, and finally
 * releasing.
 */
package app.player.control

interface PlaybackControl {
    fun prepare()
    fun start()
    fun pause()
    fun stop()
    fun isPlaying(): Boolean
    fun seekForward()
    fun seekBackward()
    fun setSize(width: Int, height: Int)
    fun setVolumeLevel(percent: Float)
    fun setSpeed(speed: Float)
    fun setControlsVisible(isVisible: Boolean, animation: Boolean, isDueTouch: Boolean)
    fun mute()
    fun unmute()
    fun updateProgress(magnitude: Int, currentPos: Long, timeDiff: Long)
    fun toggleFullscreen()
    fun resume()
    fun release()
}
