/*
 * Runs background playback for the player session named by a tag. startPlayer starts the service,
 * and onStartCommand checks the tag, the is_foreground flag and the session's videoInfo. It then
 * builds a silent notification channel and a custom notification whose body and buttons broadcast
 * actions to VideoNotificationReceiver. Only after the notification is posted does the service go
 * foreground, make notificationHelper the presenter's playerListener, request audio focus and
 * attach a media session; a failed check or post stops the service instead. onDestroy undoes the
 * notification, the foreground state and the audio focus.
 */
package com.dorverel.transfer.feature.player.ui.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import app.audio.focus.AudioFocusListener
import app.audio.focus.AudioFocusManager
import app.common.CommonEnv
import video.notification.VideoNotification
import player.presenter.PlayerPresenter
import player.cast.PlayerService
import app.util.AppHelper
import com.player.ui.R
import com.bumptech.glide.Glide
import app.service.ServiceLocator
import e.a.a.a.a.c.mediasession.MediaSessionManager

class VideoPlayerService : Service(), AudioFocusManager.AudioFocusCallback {

    /**
     * Keeps the notification manager, views, builder, notification and notifyFailed flag across
     * onStartCommand calls and into onDestroy; it also becomes the presenter's playerListener.
     */
    private val notificationHelper = VideoNotification()

    object Stopper {
        @JvmStatic
        fun stop(context: Context) {
            val i = Intent(context, VideoPlayerService::class.java)
            // Stopping by explicit intent runs onDestroy if the service is running; the receiver's
            // close action uses this.
            context.stopService(i)
        }
    }

    companion object {
        @JvmStatic
        fun startPlayer(context: Context, sessionTag: String, backgroundPlay: Boolean) {
            val intent = Intent(context, VideoPlayerService::class.java)
            intent.putExtra("tag", sessionTag)
            // backgroundPlay is stored as is_foreground, and a false value makes onStartCommand
            // stop the service straight away.
            intent.putExtra("is_foreground", backgroundPlay)
            context.startService(intent)
        }

    }


    /**
     * Set in onStartCommand; until then it is null, and onFocusChanged skips the pause.
     */
    private var playerPresenter: PlayerPresenter? = null

    /** Background audio holds the audio focus while the service runs. */
    private var audioFocus: AudioFocusManager? = null


    override fun onCreate() {
        super.onCreate()
        AppHelper.logDebug(VideoPlayerService::class.java.simpleName, "onCreate")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the Glide target cancels any pending image load for the notification before it
        // is cancelled by the same id, 101, that notify used.
        notificationHelper.run {
            if (imageTarget != null) {
                Glide.with(CommonEnv.appContext).clear(imageTarget)
            }
            notificationManager?.cancel(101)
        }
        // Passing true also removes the foreground notification.
        stopForeground(true)
        // audioFocus is only non-null after a request on API 26 or later, so focus is abandoned
        // only then.
        audioFocus?.run { audioManager.abandonAudioFocusRequest(focusRequest) }
        AppHelper.logDebug(VideoPlayerService::class.java.simpleName, "onDestroy")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        AppHelper.logDebug(VideoPlayerService::class.java.simpleName, "onStartCommand")
        val sessionTag = intent.getStringExtra("tag")
        val playAsForeground = intent.getBooleanExtra("is_foreground", false)
        // A missing or empty tag, or is_foreground false, stops the service, and START_NOT_STICKY
        // keeps the system from recreating it.
        if (sessionTag.isNullOrEmpty() || !playAsForeground) {
            this.stopSelf()
            return START_NOT_STICKY
        } else {
            playerPresenter = PlayerPresenter.getPresenter(sessionTag)
            // Without videoInfo there is no title or duration to show, so the service stops.
            if (playerPresenter!!.videoInfo == null) {
                this.stopSelf()
                return START_NOT_STICKY
            }
            notificationHelper.run {
                // The manager is looked up once and reused by later start commands.
                if (notificationManager == null) {
                    notificationManager =
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                }
                // Notification channels exist from API 26; this one has sound, vibration and
                // lights turned off, and each start registers it again under the same id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        "channel_id_101",
                        "PLAYit",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    channel.setSound(null, null)
                    channel.setVibrationPattern(longArrayOf(0L))
                    channel.enableLights(false)
                    channel.enableVibration(false)
                    notificationManager!!.createNotificationChannel(channel)
                }

                // Each control sends its own action to VideoNotificationReceiver
                val clickIntent = Intent(this@VideoPlayerService, VideoNotificationReceiver::class.java)
                clickIntent.action = "notify_click"
                clickIntent.putExtra("tag", sessionTag)
                // All five PendingIntents share request code 0, but their different actions keep
                // them distinct, and FLAG_UPDATE_CURRENT refreshes the tag extra on each start.
                val contentIntent = PendingIntent.getBroadcast(
                    applicationContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )

                // A fresh RemoteViews is built on every start, replacing the helper's previous
                // one.
                remoteViews = RemoteViews(packageName, R.layout.audio_notification_mini_view)
                val views = remoteViews!!

                val closeIntent = Intent(this@VideoPlayerService, VideoNotificationReceiver::class.java)
                closeIntent.action = "notify_close"
                closeIntent.putExtra("tag", sessionTag)
                val closePending = PendingIntent.getBroadcast(
                    applicationContext, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                views.setOnClickPendingIntent(R.id.audio_notify_close, closePending)

                val nextIntent = Intent(this@VideoPlayerService, VideoNotificationReceiver::class.java)
                nextIntent.action = "notify_next"
                nextIntent.putExtra("tag", sessionTag)
                val nextPending = PendingIntent.getBroadcast(
                    applicationContext, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                views.setOnClickPendingIntent(R.id.audio_notify_next, nextPending)

                val prevIntent = Intent(this@VideoPlayerService, VideoNotificationReceiver::class.java)
                prevIntent.action = "notify_pre"
                prevIntent.putExtra("tag", sessionTag)
                val prevPending = PendingIntent.getBroadcast(
                    applicationContext, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                views.setOnClickPendingIntent(R.id.audio_notify_prev, prevPending)

                val toggleIntent = Intent(this@VideoPlayerService, VideoNotificationReceiver::class.java)
                toggleIntent.action = "notify_toggle"
                toggleIntent.putExtra("tag", sessionTag)
                val togglePending = PendingIntent.getBroadcast(
                    applicationContext, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                views.setOnClickPendingIntent(R.id.audio_notify_state, togglePending)

                val presenter = PlayerPresenter.getPresenter(sessionTag)
                remoteViews!!.setTextViewText(R.id.audio_notify_audio_name, presenter.videoInfo.title)
                // The state button shows the stop icon while the player is ready and the start
                // icon otherwise, matching the receiver's pause or play report.
                if (presenter.isReady()) {
                    remoteViews!!.setImageViewResource(R.id.audio_notify_state, R.drawable.audio_ic_notify_stop)
                } else {
                    remoteViews!!.setImageViewResource(R.id.audio_notify_state, R.drawable.audio_ic_notify_start)
                }

                // When the service lookup yields null, the base image resource is used as the
                // small icon.
                val smallIcon = ServiceLocator.getService(PlayerService::class.java)?.getWidth()
                    ?: R.drawable.base_icon_image
                // setOngoing keeps the user from swiping the notification away, and setContent
                // supplies the custom button layout.
                builder = NotificationCompat.Builder(this@VideoPlayerService, "channel_id_101")
                    .setSmallIcon(smallIcon)
                    .setColor(-1)
                    .setShowWhen(false)
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .setContent(remoteViews)
                    .setVibrate(longArrayOf(0L))
                notification = builder!!.build()
                bindVideoInfo(presenter.videoInfo)
                // A SecurityException or IllegalStateException from notify is logged and recorded
                // in notifyFailed rather than thrown.
                try {
                    notificationManager!!.notify(101, notification)
                    notifyFailed = false
                } catch (e: SecurityException) {
                    notifyFailed = true
                    AppHelper.logWarnWithThrowable(VideoNotification::class.java.simpleName, e.message, e)
                } catch (e: IllegalStateException) {
                    notifyFailed = true
                    AppHelper.logWarnWithThrowable(VideoNotification::class.java.simpleName, e.message, e)
                }

                // startForeground runs only after a successful notify and reuses id 101 and the
                // same notification; a failed post stops the service.
                if (!notifyFailed) {
                    startForeground(101, notification)
                    // The receiver's close action sets this listener back to null.
                    playerPresenter!!.playerListener = notificationHelper
                    requestAudioFocus()
                    // Headset and lock-screen buttons reach the player through its media session.
                    if (presenter.mediaSessionHelper == null) {
                        // A session is created only when the presenter has none, so repeated
                        // starts keep the first; its metadata is the title, two empty strings and
                        // the duration.
                        presenter.mediaSessionHelper = MediaSessionManager(applicationContext, sessionTag, MediaButtons(presenter)).apply {
                            activate()
                            updateMetadata(presenter.videoInfo.title, "", "", presenter.videoInfo.duration)
                        }
                    }
                } else {
                    this@VideoPlayerService.stopSelf()
                }
            }
        }
        // Every path returns START_NOT_STICKY, so a killed service is not restarted.
        return START_NOT_STICKY
    }

    /**
     * The service is started only, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }


    /** Another app taking the audio focus (a negative change) pauses the player. */
    override fun onFocusChanged(focusChange: Int) {
        // Every loss code is negative (loss −1, transient −2, transient with ducking −3), so even
        // a duck request pauses; gaining focus does not resume playback.
        if (focusChange < 0) playerPresenter?.pause()
    }

    private fun requestAudioFocus() {
        // AudioFocusRequest needs API 26, and an existing manager means focus was already
        // requested by an earlier start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || audioFocus != null) return
        audioFocus = AudioFocusManager(this).apply {
            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()
            // Inside apply, this is the manager itself; the attributes and listener must be set
            // before the request below is built from them.
            focusChangeListener = AudioFocusListener(this)
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes).setOnAudioFocusChangeListener(focusChangeListener).build()
            audioManager.requestAudioFocus(focusRequest)
        }
    }

    /** The media session's transport controls act on the player. */
    private class MediaButtons(private val presenter: PlayerPresenter) : MediaSessionCompat.Callback() {
        /**
         * Each transport control forwards straight to the presenter; callbacks not overridden keep
         * the MediaSessionCompat.Callback defaults.
         */
        override fun onPlay() = presenter.resume()
        override fun onPause() = presenter.pause()
        override fun onSkipToNext() = presenter.playNext()
        override fun onSkipToPrevious() = presenter.playPrevious()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Removing the task only logs; the service does not stop itself here.
        AppHelper.logDebug(VideoPlayerService::class.java.simpleName, "onTaskRemoved")
    }
}
