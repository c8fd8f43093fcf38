/*
 * Declares the player event hooks a listener can receive. Every hook except onBackEvent has an
 * empty default, so an implementer overrides only the events it uses.
 */
package app.player.callback

interface PlayerCallback {
    fun onPause2() {}
    fun onResume2() {}
    fun onReady() {}
    fun onSeekStart() {}
    fun onSeekEnd() {}
    fun onPlayerError() {}
    fun onMediaInfoBufferingStart() {}
    fun onMediaInfoBufferingEnd() {}
    fun onCastBackEvent() {}
    fun onBackEvent(backPressed: Boolean)
    fun onPrepared() {}
    fun onPlayStart() {}
    fun onPlayComplete() {}
    fun onStartPlayback() {}
    fun onSeekStart2() {}
    fun onPlayerCompleted() {}
}
