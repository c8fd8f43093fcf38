package com.elvino.transfer.mine

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util.AppHelper
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Mine tab from the launcher: past the splash, it opens the Mine screen with its menu. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    /** The name is kept in a static beside the prefs: later tests read the device's own name again. */
    @After
    fun forgetTheName() {
        AppHelper.userName = null
    }

    @Test
    fun mineTabShowsTheMineScreen() {
        val (activity, host) = launchPastSplash()

        activity.findViewById<View>(R.id.mineTabTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.mineFragment, host.navController.currentDestination?.id)
        assertTrue(host.childFragmentManager.primaryNavigationFragment is MineFragment)
        for (row in listOf(R.id.nameTv, R.id.receiveSizeTv, R.id.sendSizeTv, R.id.settingRelativeLayout, R.id.aboutRelativeLayout)) {
            assertTrue(activity.findViewById<View>(row).isShown)
        }
    }

    /** Mine's About row shows the app's version; Back returns to Mine. */
    @Test
    fun aboutShowsTheVersionThenBackReturnsToMine() {
        val (activity, host) = launchPastSplash()
        activity.findViewById<View>(R.id.mineTabTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.aboutRelativeLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.aboutFragment, host.navController.currentDestination?.id)
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName!!
        assertEquals(activity.getString(R.string.about_version, version), activity.findViewById<TextView>(R.id.versionTv).text.toString())
        activity.findViewById<View>(R.id.backIv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.mineFragment, host.navController.currentDestination?.id)
    }

    /** Mine's name row opens personal info; the name saved there is the one Mine shows and the app sends. */
    @Test
    fun personalInfoRenamesThePhone() {
        val (activity, host) = launchPastSplash()
        activity.findViewById<View>(R.id.mineTabTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.nameLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.personalInfoFragment, host.navController.currentDestination?.id)
        val name = activity.findViewById<EditText>(R.id.nameEt)
        assertEquals(AppHelper.getUserName(), name.text.toString())

        name.setText("Alice")
        activity.findViewById<View>(R.id.saveTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.mineFragment, host.navController.currentDestination?.id)
        assertEquals("Alice", activity.findViewById<TextView>(R.id.nameTv).text.toString())
        assertEquals("Alice", AppHelper.getUserName())
    }
}
