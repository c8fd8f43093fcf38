/*
 * Opens the transfer hub through Hub with HotspotWifiManager as WifiManager's shadow, and ends its
 * session after each test. One test puts two peers into the activity-scoped UserProfileViewModel,
 * marks the second offline, and reads each row's name and state text. The other taps the WLAN
 * title on the receive tab, confirms the switch dialog, and checks that the first-switch flag is
 * stored and the connect page is visible.
 */
package com.elvino.transfer.wlan

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.transfer.profile.UserProfile
import com.dorverel.share.transfer.R
import com.elvino.transfer.wlan.dialog.SwitchWLANDialogFragment
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Job: same Wi-Fi, the WLAN tab lists the peers the discovery found; the first switch asks first. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HotspotWifiManager::class])
class SameWifiListTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity

    /**
     * Runs even when a test fails, so the next test starts without this one's session, ports or
     * network setting.
     */
    @After
    fun stopSession() = Hub.close()

    private fun openHub(type: String): Fragment {
        val (activity, host) = Hub.open(type)
        this.activity = activity
        return host.childFragmentManager.fragments.first { it is MainWLANFragment }
    }

    @Test
    fun wlanTabListsDiscoveredPeers() {
        openHub("TYPE_WLAN")
        val peers = ViewModelProvider(activity).get(UserProfileViewModel::class.java)
        peers.addUserProfile(UserProfile("sid-1", "did-1", "Alice", 67, "t1", byteArrayOf(127, 0, 0, 1), true))
        // addUserProfile's result is what setOffline takes to mark that peer offline.
        val bob = peers.addUserProfile(UserProfile("sid-2", "did-2", "Bob", 65, "t2", byteArrayOf(127, 0, 0, 2), true))
        peers.setOffline(bob)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val list = activity.window.decorView.findViewById<RecyclerView>(R.id.recyclerView)
        // Robolectric runs no layout pass by itself: an unspecified measure and a 1000 by 2000
        // layout give the list room to create a row view for each of the two peers, so its
        // children are those rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Alice", "Bob"), rows.map { it.findViewById<TextView>(R.id.deviceNameTv).text.toString() })
        assertEquals(
            listOf(app.getString(R.string.wlan_online), app.getString(R.string.wlan_offline)),
            rows.map { it.findViewById<TextView>(R.id.stateNameTv).text.toString() }
        )
    }

    @Test
    fun firstSwitchToWlanAsksThenRemembers() {
        val hub = openHub("TYPE_RECEIVE")
        hub.requireView().findViewById<TextView>(R.id.wlanTitleTv).performClick()
        // Idling runs the pending fragment work, so the dialog has been added before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = hub.childFragmentManager.fragments.first { it is SwitchWLANDialogFragment }
        dialog.requireView().findViewById<android.view.View>(R.id.switchWLANConnectCl).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The flag reads false by default, so true means the switch stored it.
        assertTrue(app.getSharedPreferences("spfile", 0).getBoolean(MainWLANFragment.FIRST_SWITCH_WLAN, false))
        assertTrue(hub.childFragmentManager.fragments.any { it is WLANConnectFragment && it.isVisible })
    }
}
