/*
 * Puts old.jpg in a fake WhatsApp statuses folder, registers a com.whatsapp package, launches past
 * the splash, opens the status-saver row and taps the first tile until the media-detail
 * destination is current; both tests share that path through openViewer. Each then runs one item
 * of the detail page's toolbar menu: Save must copy the file under the save path and return to the
 * status page, and Send must reach the permission guide with that file as the only selection.
 */
package com.elvino.transfer.whatsapp

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.util.AppHelper
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** A status still to save opens WhatsApp's viewer: its Save keeps a copy and goes back, its Send hands the status to the sender. */
@RunWith(RobolectricTestRunner::class)
class StatusViewerTest {

    /**
     * Returns the activity and its navigation host, so each test can both find views and poll the
     * current destination.
     */
    private fun openViewer(): Pair<MainActivity, NavHostFragment> {
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { mkdirs() }
        File(statuses, "old.jpg").writeText("jpg")
        // AppHelper.savePath is held outside any test instance, so it is cleared before every
        // launch rather than carried over from an earlier test.
        AppHelper.savePath = null
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val (activity, host) = launchPastSplash()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.whatsappTrendSaveHri).performClick()
        fun list() = activity.findViewById<RecyclerView>(R.id.dynamicRv)
        // The list is looked up again on each poll because it may not exist yet; a holder at
        // position 0 means the adapter has laid out a first tile.
        runUntil { list()?.findViewHolderForAdapterPosition(0) != null }

        // A tap on the whole tile, rather than on its corner button, is what leads to the
        // media-detail page.
        list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        runUntil { host.navController.currentDestination?.id == R.id.whatsAppMediaDetailFragment }
        return activity to host
    }

    @Test
    fun aStatusOpensTheViewerWhoseSaveKeepsACopy() {
        val (activity, host) = openViewer()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // performIdentifierAction runs the menu item as if it were picked, without opening the
        // toolbar's menu.
        toolbar.menu.performIdentifierAction(R.id.action_menu_save, 0)
        runUntil { host.navController.currentDestination?.id == R.id.categoryOther02Fragment }
        assertTrue(File(AppHelper.getSavePath(), "WhatsApp/Status Saver/old.jpg").isFile)
    }

    @Test
    fun theViewersSendHandsTheStatusToTheSender() {
        // the sender's checks pass; the location permission is missing, so the permission guide stays
        // (past it the sender's page would start the transfer engine)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        @Suppress("DEPRECATION")
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = true
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val (activity, host) = openViewer()

        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_menu_send, 0)
        runUntil { host.navController.currentDestination?.id == R.id.permissionGuideFragment }
        assertEquals("TYPE_MEDIA_DETAIL_SENDER", host.navController.currentBackStackEntry?.arguments?.getString("type"))
        // ViewModelProvider(activity) gives back the activity-scoped instance the app filled, and
        // single() fails unless exactly one file was selected.
        val selected = ViewModelProvider(activity)[SenderFileSelectedViewModel::class.java].selectFileList
        assertEquals("old.jpg", File(selected.single().filePath).name)
    }
}
