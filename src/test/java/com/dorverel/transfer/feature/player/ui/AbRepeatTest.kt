package com.dorverel.transfer.feature.player.ui

import android.view.View
import app.player.controller.VideoControllerView
import com.player.ui.R
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job "A-B repeat" from the More sheet: the range panel opens on the video, its start button sets
 * the loop, and playing past B goes back to A.
 */
@RunWith(RobolectricTestRunner::class)
class AbRepeatTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun abRepeatLoopsTheChosenRange() {
        val page = PlayerPage(media("clip.mp4"))
        page.more(R.string.video_setting_ab_repeat)
        val panel = (page.presenter.playerView as VideoControllerView).repeatView
        assertTrue(panel.isShown)
        panel.findViewById<View>(R.id.ivAbRepeatStart).performClick()

        val presenter = page.presenter
        assertTrue(presenter.abRepeatEnabled && presenter.abRepeatEnd > presenter.abRepeatStart)
        presenter.seekTo((presenter.abRepeatEnd + 200).toInt(), 2)
        assertTrue(runUntil { presenter.playerWrapper.currentPosition < presenter.abRepeatEnd })
    }
}
