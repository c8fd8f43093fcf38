package com.dorverel.transfer.feature.player.ui

import android.content.Context
import android.media.audiofx.Equalizer
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.SeekBar
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.CommonEnv
import app.player.equalizer.EqualizerPresenter
import app.volume.VolumeUtils
import com.dorverel.transfer.feature.player.base.equalizer.EqualizerDialogFragment
import com.player.ui.R
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAudioEffect

/**
 * Job "equalizer and volume boost": volume up past the system's maximum boosts the player's audio
 * session; the equalizer dialog from the controls turns its effects on, on that same session, where
 * a band moved and a reverb picked from the row's list apply.
 */
@RunWith(RobolectricTestRunner::class)
class EqualizerTest {

    /** The equalizer outlives the test's application: it keeps its settings where this one's app reads them. */
    @Before
    fun setUp() {
        EqualizerPresenter::class.java.getDeclaredField("preferences").apply { isAccessible = true }
            .set(EqualizerPresenter.getInstance(), CommonEnv.getContext().getSharedPreferences("equalizer", Context.MODE_PRIVATE))
    }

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
        val equalizer = EqualizerPresenter.getInstance()
        // What a device's equalizer reports and Robolectric's doesn't: levels from -15 dB to +15 dB, each band at 0.
        equalizer.equalizer!!.run {
            setParameter(intArrayOf(Equalizer.PARAM_LEVEL_RANGE), shortArrayOf(-1500, 1500))
            for (band in 0 until numberOfBands) setBandLevel(band.toShort(), 0)
        }
        dialog.findViewById<View>(R.id.swEqualizer).performClick()
        assertTrue(equalizer.equalizer!!.enabled)
        assertEquals(playerSession, session(equalizer.equalizer!!))

        // A tap at the top of the fourth band's bar: the custom style with that band at +15 dB, kept and applied.
        shadowOf(Looper.getMainLooper()).idle()
        val band = dialog.findViewById<RecyclerView>(R.id.rvEqualizer).findViewHolderForAdapterPosition(3)!!.itemView.findViewById<SeekBar>(R.id.seekBar)
        val now = SystemClock.uptimeMillis()
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, band.width.toFloat(), 1f, 0))
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, band.width.toFloat(), 1f, 0))
        assertEquals("Custom", equalizer.preferences.getString("style_name", null))
        assertEquals(1500, equalizer.preferences.getInt("slide4", 0))
        assertEquals(1500, equalizer.equalizer!!.getBandLevel(3).toInt())

        // The reverb row's list drops under the row, as wide as it, and sets the preset on the same session.
        val row = dialog.findViewById<TextView>(R.id.tvReverb)
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(row.width, list.width)
        list.clickRow("Medium room")
        assertEquals(2, equalizer.presetReverb!!.preset.toInt())
        assertEquals("Medium room", row.text)
    }

    /** In landscape the equalizer sits at the right edge, half the screen wide, beside the picture. */
    @Test
    @Config(qualifiers = "land")
    fun inLandscapeTheEqualizerTakesHalfTheScreen() {
        val page = PlayerPage(media("clip.mp4"))
        page.click(R.id.ivEqualizer)
        val window = page.dialog<EqualizerDialogFragment>().dialog!!.window!!
        assertEquals(page.activity.resources.displayMetrics.widthPixels / 2, window.attributes.width)
    }
}
