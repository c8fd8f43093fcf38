/*
 * Declares extension functions on PlayerCallback, each with an empty body, so calling them does
 * nothing.
 */
package app.player.callback

fun PlayerCallback.onPause2() {}

fun PlayerCallback.onResume2() {}

fun PlayerCallback.onPrepared() {}

fun PlayerCallback.onRelease() {}

fun PlayerCallback.onCompletion() {}

fun PlayerCallback.onStartPlayback() {}

fun PlayerCallback.onSeekStart() {}

fun PlayerCallback.onVolumeClick() {}
