package com.elvino.transfer.mine

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Mine tab from the launcher: past the splash, it opens the Mine screen with its menu. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    @Test
    fun mineTabShowsTheMineScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val home = host.childFragmentManager.primaryNavigationFragment!!
        home.childFragmentManager.findFragmentByTag("SplashFragment10000")!!
            .requireView().findViewById<View>(R.id.splashStartTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.mineTabTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.mineFragment, host.navController.currentDestination?.id)
        assertTrue(host.childFragmentManager.primaryNavigationFragment is MineFragment)
        for (row in listOf(R.id.nameTv, R.id.receiveSizeTv, R.id.sendSizeTv, R.id.settingRelativeLayout, R.id.aboutRelativeLayout)) {
            assertTrue(activity.findViewById<View>(row).isShown)
        }
    }
}
