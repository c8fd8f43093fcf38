/*
 * Walks Mine, then Settings, under Robolectric. The settings page has to show the save path taken
 * from `AppHelper`, and its same-Wi-Fi switch is clicked twice. The first click writes true to the
 * shared preferences under "enable_wlan_to_transfer" and swaps the switch background to the on
 * image. The second click makes `AppHelper` report the setting as off. Back then has to return to
 * Mine.
 */
package com.elvino.transfer.setting

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.util.AppHelper
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Mine → Settings: the save path shows, and the same-Wi-Fi switch flips the stored setting and its image. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {

    @Test
    fun settingsShowThePathAndTheWlanSwitchPersists() {
        val (activity, host) = launchPastSplash()
        activity.findViewById<View>(R.id.mineTabTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.settingRelativeLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.id.settingFragment, host.navController.currentDestination?.id)
        assertTrue(host.childFragmentManager.primaryNavigationFragment is SettingFragment)
        assertEquals(AppHelper.getDisplaySavePath(), activity.findViewById<TextView>(R.id.locationPathTv).text.toString())

        val switch = activity.findViewById<View>(R.id.wlanSwitch)
        // `createdFromResId` tells which mipmap the switch background was built from, so it shows
        // the drawn state without comparing pixels.
        assertEquals(R.mipmap.btn_setting_off, shadowOf(switch.background).createdFromResId)
        switch.performClick()
        assertTrue(activity.getSharedPreferences("spfile", 0).getBoolean("enable_wlan_to_transfer", false))
        assertEquals(R.mipmap.btn_setting_on, shadowOf(switch.background).createdFromResId)
        switch.performClick()
        // The second click is checked through `AppHelper` rather than the preference file, so both
        // ways of reading the setting are exercised.
        assertEquals(false, AppHelper.isWlanToTransferEnabled())

        // Back returns to Mine.
        activity.findViewById<View>(R.id.backIv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.mineFragment, host.navController.currentDestination?.id)
    }
}
