package com.dorverel.transfer.feature.player.ui

import android.view.KeyEvent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAudioEffect

/**
 * Job "equalizer and volume boost": volume up past the system's maximum boosts the player's audio
 * session; the equalizer dialog from the controls turns its effects on, on that same session.
 */
@RunWith(RobolectricTestRunner::class)
class EqualizerTest {

    /** The equalizer's settings and the volume boost live in process-wide objects: off again for the next test. */
    @After
    fun tearDown() {
        restoreLoopMode()
        EqualizerPresenter.getInstance().preferences.edit().clear().commit()
        VolumeUtils.release()
        VolumeUtils.extraVolume = 0
    }

    private fun session(effect: Any) = Shadow.extract<ShadowAudioEffect>(effect).audioSession

    @Test
    fun volumeBoostAndEqualizerOnThePlayersSession() {
        val page = PlayerPage(media("clip.mp4"))
        // Through the object's own AudioManager: it keeps the one of the first application it saw.
        VolumeUtils.setVolume(VolumeUtils.maxVolume, "test")
        page.activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        val boost = VolumeUtils.loudnessEnhancer!!
        assertTrue(boost.targetGain > 0)
        // The volume tip is a percent of the system maximum, up to the boost's 200 %.
        val tip = page.activity.findViewById<TextView>(R.id.tvCenterTip).text.toString()
        assertTrue(tip, tip.endsWith("%") && tip.dropLast(1).toInt() in 101..200)
        val playerSession = session(boost)

        page.click(R.id.ivEqualizer)
        val dialog = page.dialog<EqualizerDialogFragment>().requireView()
        dialog.findViewById<View>(R.id.swEqualizer).performClick()
        val equalizer = EqualizerPresenter.getInstance()
        assertTrue(equalizer.equalizer!!.enabled)
        assertEquals(playerSession, session(equalizer.equalizer!!))

        // The reverb row's list sets the preset on the same session.
        dialog.findViewById<View>(R.id.tvReverb).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.scrollToPosition(2)
        list.layout(0, 0, 400, 800)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, equalizer.presetReverb!!.preset.toInt())
        assertEquals("Medium room", dialog.findViewById<TextView>(R.id.tvReverb).text)
    }
}
