package com.elvino.transfer.mine

import android.os.Looper
import android.view.View
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Mine tab from the launcher: past the splash, it opens the Mine screen with its menu. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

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
}
