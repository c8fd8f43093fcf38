/*
 * Checks a cold start from another app's ACTION_SEND_MULTIPLE. Two files written to Downloads are
 * passed as file: Uris in EXTRA_STREAM, and Home hands them on to the picker's send path. The test
 * waits for the permission guide of type TYPE_SENDER above mainFragment. It then reads the
 * activity-scoped SenderFileSelectedViewModel and expects its selection to hold exactly the two
 * paths. The ReportingMediaScanner shadow replaces MediaScannerConnection.scanFile for this class
 * through @Config, so scan callbacks arrive on the main looper.
 */
package com.elvino.transfer.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.whatsapp.runUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/** Files shared from another app start the launcher: Home hands them to the picker, which starts sending them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShareInTest.ReportingMediaScanner::class])
class ShareInTest {

    /**
     * The media scanner service, which Robolectric leaves out: each scanned path is reported back
     * later (as the service answers once connected), with no content Uri.
     */
    @Implements(MediaScannerConnection::class)
    class ReportingMediaScanner {
        companion object {
            @JvmStatic
            @Implementation
            fun scanFile(context: Context, paths: Array<String>?, mimeTypes: Array<String>?,
                         callback: MediaScannerConnection.OnScanCompletedListener?) {
                // Posting defers each callback until the main looper runs; null paths or a null
                // callback simply report nothing.
                Handler(Looper.getMainLooper()).post { paths?.forEach { callback?.onScanCompleted(it, null) } }
            }
        }
    }

    @Test
    fun filesSharedAtColdStartReachTheSender() {
        // Downloads may not exist in a fresh Robolectric file system, so it is created first.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        // Each file's content is its own name, so both are non-empty and distinct.
        val files = listOf("beach.jpg", "report.pdf").map { File(downloads, it).apply { writeText(it) } }
        // the sender's checks pass; the location permission is missing, so the permission guide stays
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        @Suppress("DEPRECATION")
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = true
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        // The share intent is passed to the launch itself, as it would be at a cold start.
        val (activity, host) = launchPastSplash(Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files.map { Uri.fromFile(it) })))
        runUntil { host.navController.currentDestination?.id == R.id.permissionGuideFragment }
        assertEquals("TYPE_SENDER", host.navController.currentBackStackEntry?.arguments?.getString("type"))
        // The guide sits directly above mainFragment on the back stack.
        assertEquals(R.id.mainFragment, host.navController.previousBackStackEntry?.destination?.id)
        // Scoped to the Activity, so this is the same instance the picker filled.
        val selected = ViewModelProvider(activity)[SenderFileSelectedViewModel::class.java].selectFileList
        // Compared as sets, so order and duplicates are ignored.
        assertEquals(files.map { it.path }.toSet(), selected.map { it.filePath }.toSet())
    }
}
