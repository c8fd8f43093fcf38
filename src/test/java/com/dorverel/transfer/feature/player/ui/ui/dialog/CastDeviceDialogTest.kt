/*
 * Checks switching the cast device through CastDeviceDialog. The test starts two CastDeviceServers
 * and stores their start() addresses, joined by commas, as "devices" in the "cast" preferences. It
 * waits until the shared CastDeviceController lists both devices and connects to "tv1". Then it
 * registers a listener that counts switches and taps the "tv2" row in the dialog. Finally it
 * checks the new connection, exactly one switch callback and the dialog closing.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.around.await
import com.dorverel.transfer.feature.tvcast.CastDeviceController
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import shared.app.core.feature.tvcast.listener.OnCastSwitchDeviceListener
import standin.cast.CastDeviceServer

/**
 * Job "switch the cast device": the controller finds the TVs on the network (two stand-in devices
 * on 127.0.0.1), and picking the other one in CastDeviceDialog moves the connection there and tells
 * the switch listeners.
 */
@RunWith(RobolectricTestRunner::class)
class CastDeviceDialogTest {
    @Test
    fun pickingAnotherDeviceSwitchesTheConnection() {
        val tvs = listOf(CastDeviceServer("tv1", "Living room"), CastDeviceServer("tv2", "Bedroom"))
        try {
            // A plain Activity is enough to host the dialog and its preferences.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            activity.getSharedPreferences("cast", Context.MODE_PRIVATE).edit()
                .putString("devices", tvs.joinToString(",") { it.start() }).commit()
            // refresh() rereads the device list after the preferences change above.
            val controller = CastDeviceController.get().apply { refresh() }
            assertTrue(await { controller.castDeviceList.size == 2 })
            // Connecting to "tv1" first makes the later tap on "tv2" a switch rather than a first
            // connection.
            controller.connectedDevice(controller.castDeviceList.first { it.id == "tv1" }, false, "test")
            var switched = 0
            controller.addOnCastSwitchDeviceListenerList(object : OnCastSwitchDeviceListener {
                override fun onSwitchDevice() {
                    switched++
                }
            })

            val dialog = CastDeviceDialog(activity).setFrom("cast_controller")
            dialog.show()
            val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            // The device's index in the controller's list is used as its row position in the
            // dialog.
            val bedroom = controller.castDeviceList.indexOfFirst { it.id == "tv2" }
            assertTrue(await(2000) { list.findViewHolderForAdapterPosition(bedroom) != null })
            list.findViewHolderForAdapterPosition(bedroom)!!.itemView.performClick()

            // These checks follow the click without waiting, so the switch must finish inside the
            // click handling.
            assertEquals("tv2", controller.connectedDevice?.id)
            assertEquals(1, switched)
            assertFalse(dialog.isShowing)
        } finally {
            // Each server is stopped even when an assertion fails.
            tvs.forEach { it.stop() }
        }
    }
}
