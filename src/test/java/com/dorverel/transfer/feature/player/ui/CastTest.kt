package com.dorverel.transfer.feature.player.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.ViewGroup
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
import standin.cast.CastDeviceServer

/**
 * Job "cast" from the More sheet, on Wi-Fi with a stand-in TV: the device list casts the video to
 * the picked TV, and the remote control pauses it there.
 */
@RunWith(RobolectricTestRunner::class)
class CastTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun castsTheVideoToThePickedDeviceAndPausesIt() {
        val tv = CastDeviceServer("tv1", "Living room")
        try {
            val app = RuntimeEnvironment.getApplication()
            app.getSharedPreferences("cast", Context.MODE_PRIVATE).edit().putString("devices", tv.start()).commit()
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
            val controller = CastDeviceController.get().apply { refresh() }
            assertTrue(runUntil { controller.castDeviceList.size == 1 })

            val page = PlayerPage(media("clip.mp4"))
            page.more(R.string.video_setting_cast)
            page.dialog<CastDeviceListFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow("Living room")
            assertTrue(runUntil { controller.currentPlaybackState == 1 })
            // The phone's player gives way: its page heard onCastBackEvent.
            assertTrue(runUntil { page.presenter.isCastBack })

            val remote = page.dialog<CastControllerDialog>().requireView().findViewById<ViewGroup>(R.id.castControllerView)
            remote.getChildAt(2).performClick()
            assertTrue(runUntil { controller.currentPlaybackState == 2 })
            assertEquals("tv1", controller.connectedDevice?.id)
        } finally {
            tv.stop()
        }
    }
}
