package com.dorverel.transfer.feature.player.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Job "resume": the position and speed of a video left past 5 s are saved in the media database
 * on exit, and the next open starts there with the "start over" tip.
 */
@RunWith(RobolectricTestRunner::class)
class ResumeTest {

    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun leftPastFiveSecondsResumesThereWithTheStartOverTip() {
        // A video of the user's own folder, whose length the file list does not know.
        val video = media("long.mp4").let { it.copyTo(File(it.parent, "Mine.mp4"), true) }
        val first = PlayerPage(video)
        // The speed dialog lists the eight speeds fastest first: 2.0x.
        first.click(R.id.rate_video)
        val speeds = { first.presenter.playerWrapper.viewHolder.controllerView.rateDialog?.view?.findViewById<LinearLayout>(R.id.llRateList) }
        assertTrue(runUntil { speeds()?.childCount == 8 })
        speeds()!!.getChildAt(0).performClick()
        assertTrue(runUntil { first.presenter.playerWrapper.getCurrentPosition() > 5500 })
        first.click(R.id.back_btn)
        assertTrue(runUntil { first.activity.findViewById<View>(R.id.playerView) == null })

        val second = PlayerPage(video, launched = first.activity to first.host)
        val tip = { second.activity.findViewById<View>(R.id.llLeftTip) }
        assertTrue(runUntil { tip()?.visibility == View.VISIBLE })
        assertEquals(second.activity.getString(R.string.video_start_over),
            second.activity.findViewById<TextView>(R.id.tvLeftAction).text.toString())
        assertTrue(second.presenter.playerWrapper.getCurrentPosition() >= 5000)
        assertTrue(runUntil { second.activity.findViewById<TextView>(R.id.rate_video).text.toString() == "2.0x" })
    }
}
