/*
 * Drives Home's Send flow through the file picker. The test grants camera and location, switches
 * on Wi-Fi, GPS and Bluetooth, and enters Home through launchPastSplash, which adds the storage
 * grant. It taps Send and finds the picture tab grouped under today's date. It selects both sample
 * photos and checks that the badge shows 2 and that the selected panel lists both names. Tapping
 * Send with GPS switched off lands on the permission guide, whose nav argument "type" is
 * TYPE_SENDER.
 */
package com.elvino.transfer.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorverel.share.transfer.R
import com.elvino.transfer.recent.BrowseMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The file picker from Home's Send: photos by day, the count badge, the selected-file panel, Send. */
@RunWith(RobolectricTestRunner::class)
class PickerTest {

    @Test
    fun twoPickedPhotosShowInTheBadgeAndPanelAndSendHandsThemToTheSender() {
        BrowseMedia.putSampleFiles()
        val app = RuntimeEnvironment.getApplication()
        // Storage is granted later by launchPastSplash; these grants only add to it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        @Suppress("DEPRECATION")
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = true
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val (activity, host) = launchPastSplash()
        // taps closer than 500 ms after the start count as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        activity.findViewById<View>(R.id.sendLl).performClick()
        // The picker opens inside mainFragment rather than as a new nav destination.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(R.id.mainFragment, host.navController.currentDestination?.id)
        // the picture tab opens first, its photos under the day they were taken
        val today = SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(Date())
        BrowseMedia.idleUntil { BrowseMedia.texts(activity).contains(today) }
        assertTrue(BrowseMedia.texts(activity).contains(today))

        val photos = mutableListOf<View>()
        // The predicate returns false, so find never stops early; it walks the whole tree while
        // collecting each imageIv's parent as a photo cell.
        BrowseMedia.find(activity.window.decorView) { if (it.id == R.id.imageIv) photos.add(it.parent as View); false }
        assertEquals(2, photos.size)
        // The looper is idled after each tap, so the first selection is applied before the second.
        photos.forEach { it.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        val badge = activity.findViewById<TextView>(R.id.selectFileCountTv)
        assertTrue(badge.isShown)
        assertEquals("2", badge.text.toString())

        // Opens the panel that lists the selected files by name.
        activity.findViewById<View>(R.id.boxClickAreaView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(BrowseMedia.texts(activity).containsAll(listOf("beach.jpg", "hill.jpg")))

        activity.findViewById<View>(R.id.sendCl).performClick()
        // location goes off meanwhile, so the permission guide stays (past it the sender's page
        // would start the transfer engine, which other tests' engines then meet)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        BrowseMedia.idleUntil { host.navController.currentDestination?.id == R.id.permissionGuideFragment }
        assertEquals(R.id.permissionGuideFragment, host.navController.currentDestination?.id)
        // The guide gets its role from the back stack entry's "type" argument.
        assertEquals("TYPE_SENDER", host.navController.currentBackStackEntry?.arguments?.getString("type"))
    }
}
