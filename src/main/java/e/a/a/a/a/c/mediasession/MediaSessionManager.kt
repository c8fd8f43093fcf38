/*
 * Wraps a compat media session so the system and media buttons can drive playback through the
 * supplied callback. activate must run first: it builds the session, marks it as handling media
 * buttons and transport controls, publishes an initial state that advertises the allowed actions,
 * and turns the session on. After that, updatePlaybackState reuses one state builder to push the
 * current state and position, and updateMetadata publishes title, artist, album and duration.
 * Errors during setup or while publishing metadata are logged rather than thrown.
 */
package e.a.a.a.a.c.mediasession

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.util.AppHelper

class MediaSessionManager(
    private val context: Context,
    private val mediaSessionTag: String,
    private val mediaSessionCallback: MediaSessionCompat.Callback
) {

    /**
     * Assigned only in activate, and reading it earlier throws: updatePlaybackState therefore
     * needs activate to have run, while updateMetadata catches and logs that case.
     */
    lateinit var mediaSession: MediaSessionCompat
    private var playbackStateBuilder: PlaybackStateCompat.Builder? = null

    fun activate() {
        // The session is created before the try, so even if setting flags or state fails, later
        // calls still have a session to talk to.
        mediaSession = MediaSessionCompat(context, mediaSessionTag)
        mediaSession.setCallback(mediaSessionCallback)
        try {
            AppHelper.logDebug(TAG, "init")
            mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            playbackStateBuilder = PlaybackStateCompat.Builder()
                .setActions(CONTROL_MEDIA_ACTION)
            mediaSession.setPlaybackState(playbackStateBuilder!!.build())
            mediaSession.isActive = true
        } catch (e: Exception) {
            AppHelper.logWarnWithThrowable(TAG, e.message, e)
        }
    }

    /**
     * Rebuilds the builder when activate failed before creating it, then sets the given state and
     * position with playback speed 1.
     */
    fun updatePlaybackState(state: Int, pos: Long) {
        if (playbackStateBuilder == null) {
            playbackStateBuilder = PlaybackStateCompat.Builder()
                .setActions(CONTROL_MEDIA_ACTION)
        }
        playbackStateBuilder
            ?.setState(state, pos, 1f)
            ?.let { builder ->
                mediaSession.setPlaybackState(builder.build())
            }
    }

    fun updateMetadata(title: String?, artist: String?, album: String?, duration: Long) {
        val builder = MediaMetadataCompat.Builder()
        try {
            // A null title becomes "". The extension is dropped, so "a.b.mp3" becomes "a.b".
            val title0 = title ?: ""
            builder.putString(
                MediaMetadataCompat.METADATA_KEY_TITLE,
                if (title0.contains(".")) {
                    title0.substring(0, title0.lastIndexOf("."))
                } else title0
            )
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, album)
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, album)
            mediaSession.setMetadata(builder.build())
        } catch (e: Exception) {
            AppHelper.logWarnWithThrowable(TAG, e.message, e)
        }
    }

    companion object {

        private const val TAG = "MediaSessionManager"

        /**
         * The bitwise OR of seven actions, advertised in every playback state this class builds.
         */
        private const val CONTROL_MEDIA_ACTION = PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SEEK_TO or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
    }
}
