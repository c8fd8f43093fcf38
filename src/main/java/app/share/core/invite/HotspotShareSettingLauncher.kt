package app.share.core.invite

import androidx.fragment.app.Fragment
import app.hotspot.ReceiveSettingHelper

/**
 * Gets the device ready to open the hotspot the app is shared over: the location services step
 * of the receiver's setup (Android 8 on opens a local-only hotspot only with location on), then
 * the listener. Create it while the fragment is being created: the helper registers its result
 * launchers then.
 */
class HotspotShareSettingLauncher(fragment: Fragment) {

    interface Listener {
        fun onSettingLaunchSuccess()
    }

    var listener: Listener? = null

    private val helper = ReceiveSettingHelper(fragment).apply {
        settingListener = object : ReceiveSettingHelper.ReceiveSettingListener {
            override fun onSettingLaunchSuccess() {
                listener?.onSettingLaunchSuccess()
            }
        }
    }

    fun checkSettingLaunch() = helper.checkLocationPermission()
}
