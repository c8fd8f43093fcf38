package com.dorverel.transfer.feature.player.ui

import android.content.Context
import android.media.AudioManager
import android.view.KeyEvent
import android.view.View
import app.player.equalizer.EqualizerPresenter
import app.volume.VolumeUtils
import com.dorverel.transfer.feature.player.base.equalizer.EqualizerDialogFragment
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioEffect

/**
 * Job "equalizer and volume boost": volume up past the system's maximum boosts the player's audio
 * session; the equalizer dialog from the controls turns its effects on, on that same session.
 */
@RunWith(RobolectricTestRunner::class)
class EqualizerTest {

    /** The equalizer's settings live in a process-wide object: off again for the next test. */
    @After
    fun tearDown() {
        restoreLoopMode()
        EqualizerPresenter.getInstance().preferences.edit().clear().commit()
    }

    private fun session(effect: Any) = Shadow.extract<ShadowAudioEffect>(effect).audioSession

    @Test
    fun volumeBoostAndEqualizerOnThePlayersSession() {
        val page = PlayerPage(media("clip.mp4"))
        val audio = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
        page.activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        val boost = VolumeUtils.loudnessEnhancer!!
        assertTrue(boost.targetGain > 0)
        val playerSession = session(boost)

        page.click(R.id.ivEqualizer)
        val dialog = page.dialog<EqualizerDialogFragment>().requireView()
        dialog.findViewById<View>(R.id.swEqualizer).performClick()
        val equalizer = EqualizerPresenter.getInstance()
        assertTrue(equalizer.equalizer!!.enabled)
        assertEquals(playerSession, session(equalizer.equalizer!!))
    }
}
