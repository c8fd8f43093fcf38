/*
 * Two cast tests on Wi-Fi with a CastDeviceServer named "Living room". onWifiWith must run before
 * the player page opens. It stores the server's start() result under "devices" in the "cast"
 * preferences, marks the active network as connected Wi-Fi, and refreshes CastDeviceController
 * until it lists one device. The first test casts from the device list and pauses from the remote
 * control. The second moves to the second video, recreates the activity with the list open, and
 * casts from the remade list. Each test stops the server in finally.
 */
package com.dorverel.transfer.feature.player.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.transfer.feature.player.ui.ui.dialog.CastControllerDialog
import com.dorverel.transfer.feature.player.ui.ui.fragment.CastDeviceListFragment
import com.dorverel.transfer.feature.tvcast.CastDeviceController
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import player.cast.CastDialogHolder
import standin.cast.CastDeviceServer

/**
 * Job "cast" from the More sheet, on Wi-Fi with a stand-in TV: the device list casts the video to
 * the picked TV, and the remote control pauses it there.
 */
@RunWith(RobolectricTestRunner::class)
class CastTest {
    /** The remote control's holder outlives the test's activity: the next test's cast opens its own. */
    @After
    fun tearDown() {
        restoreLoopMode()
        CastDialogHolder.getInstance().castDialog = null
    }

    /** The phone on Wi-Fi, where the controller has found the TV. */
    private fun onWifiWith(tv: CastDeviceServer): CastDeviceController {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the device list is stored before refresh reads it.
        app.getSharedPreferences("cast", Context.MODE_PRIVATE).edit().putString("devices", tv.start()).commit()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        val controller = CastDeviceController.get().apply { refresh() }
        // refresh finds devices asynchronously; runUntil polls until exactly one is listed.
        assertTrue(runUntil { controller.castDeviceList.size == 1 })
        return controller
    }

    @Test
    fun castsTheVideoToThePickedDeviceAndPausesIt() {
        val tv = CastDeviceServer("tv1", "Living room")
        // The finally block stops the server even when an assertion fails, so it does not keep
        // running into the next test.
        try {
            val controller = onWifiWith(tv)

            val page = PlayerPage(media("clip.mp4"))
            page.more(R.string.video_setting_cast)
            page.dialog<CastDeviceListFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow("Living room")
            // As the test reads it, playback state 1 follows a successful cast and 2 follows the
            // pause.
            assertTrue(runUntil { controller.currentPlaybackState == 1 })
            // The phone's player gives way: its page heard onCastBackEvent.
            assertTrue(runUntil { page.presenter.isCastBack })

            val remote = page.dialog<CastControllerDialog>().requireView().findViewById<ViewGroup>(R.id.castControllerView)
            // The pause control is taken by its position as the third child, so reordering that
            // layout breaks this line.
            remote.getChildAt(2).performClick()
            assertTrue(runUntil { controller.currentPlaybackState == 2 })
            // After the pause, the same device is expected to stay connected.
            assertEquals("tv1", controller.connectedDevice?.id)
        } finally {
            tv.stop()
        }
    }

    /** The screen turns while the device list is open for the second video: the list made again casts that video. */
    @Test
    fun theDeviceListMadeAgainAfterATurnCastsTheVideoPlaying() {
        val tv = CastDeviceServer("tv1", "Living room")
        try {
            val controller = onWifiWith(tv)

            val second = media("long.mp4")
            val page = PlayerPage(media("clip.mp4"), second)
            // Both the new path and a prepared player are awaited, so the cast list opens for the
            // second video and not the first.
            page.click(R.id.next_btn)
            assertTrue(runUntil { page.presenter.videoInfo.path == second.path && page.presenter.playerWrapper?.mediaPlayer?.isPrepared() == true })
            page.more(R.string.video_setting_cast)
            page.dialog<CastDeviceListFragment>()
            // Captures the activity that recreate creates, because page.activity still points at
            // the destroyed one.
            var turned: Activity? = null
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { turned = activity }
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
            page.activity.recreate()
            // Runs the posted lifecycle work so the new activity and its restored fragments exist
            // before they are looked up.
            shadowOf(Looper.getMainLooper()).idle()
            val list = (turned as FragmentActivity).supportFragmentManager.fragments.first { it is CastDeviceListFragment }
            list.requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow("Living room")
            assertTrue(runUntil { controller.currentPlaybackState == 1 })
            // The title proves the remade list cast the video that was playing, long.mp4, and not
            // the first one.
            assertEquals("long.mp4", controller.currentCastModel.title)
        } finally {
            tv.stop()
        }
    }
}
