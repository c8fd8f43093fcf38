package com.elvino.transfer.whatsapp

import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.util.AppHelper
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** A status still to save opens WhatsApp's viewer, whose Save keeps a copy and goes back. */
@RunWith(RobolectricTestRunner::class)
class StatusViewerTest {

    @Test
    fun aStatusOpensTheViewerWhoseSaveKeepsACopy() {
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { mkdirs() }
        File(statuses, "old.jpg").writeText("jpg")
        AppHelper.savePath = null
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val (activity, host) = launchPastSplash()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.whatsappTrendSaveHri).performClick()
        fun list() = activity.findViewById<RecyclerView>(R.id.dynamicRv)
        runUntil { list()?.findViewHolderForAdapterPosition(0) != null }

        list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        runUntil { host.navController.currentDestination?.id == R.id.whatsAppMediaDetailFragment }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.action_menu_save, 0)
        runUntil { host.navController.currentDestination?.id == R.id.categoryOther02Fragment }
        assertTrue(File(AppHelper.getSavePath(), "WhatsApp/Status Saver/old.jpg").isFile)
    }
}
