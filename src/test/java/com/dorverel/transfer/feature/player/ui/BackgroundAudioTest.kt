package com.dorverel.transfer.feature.player.ui

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.FrameLayout
import app.audio.focus.AudioFocusListener
import com.dorverel.transfer.feature.player.ui.ui.VideoPlayerService
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job "background audio": the music button switches the video to audio only and starts the player
 * service, which posts the notification, takes the audio focus and opens a media session; "back
 * to video" returns to the picture and stops the service.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundAudioTest {

    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun switchesToAudioWithANotificationAndBack() {
        val app = RuntimeEnvironment.getApplication()
        val page = PlayerPage(media("long.mp4"))
        val presenter = page.presenter
        page.click(R.id.music)
        assertTrue(runUntil { presenter.audioMode && page.activity.findViewById<View>(R.id.tvBackToVideo)?.isShown == true })

        // The system runs the service with the intent the controller sent.
        val started = shadowOf(app).nextStartedService
        assertEquals(VideoPlayerService::class.java.name, started.component!!.className)
        Robolectric.buildService(VideoPlayerService::class.java, started).create().startCommand(0, 1)
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(101)
        assertTrue(notification.contentView.apply(app, FrameLayout(app)).hasText(presenter.videoInfo.title!!))
        // It holds the audio focus and the media session for headset and lock-screen buttons.
        assertTrue(shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAudioFocusRequest.listener is AudioFocusListener)
        assertTrue(presenter.mediaSessionHelper.mediaSession.isActive)

        page.click(R.id.tvBackToVideo)
        assertTrue(runUntil { !presenter.audioMode && presenter.isPlaying() })
        assertEquals(VideoPlayerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
