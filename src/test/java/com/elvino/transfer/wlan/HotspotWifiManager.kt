/*
 * Replaces WifiManager.startLocalOnlyHotspot for tests that list this shadow in @Config: the
 * handler argument is not used, and the callback hears onStarted at once, on the calling thread,
 * with a reservation holding a fixed WPA2 configuration.
 */
package com.elvino.transfer.wlan

import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWifiManager

/**
 * The Wi-Fi chip's local-only hotspot for the receive tab: starts at once with a fixed name and
 * password.
 */
@Implements(WifiManager::class)
class HotspotWifiManager : ShadowWifiManager() {
    @Implementation
    protected fun startLocalOnlyHotspot(callback: WifiManager.LocalOnlyHotspotCallback, handler: Handler?) {
        val config = SoftApConfiguration.Builder().setSsid("AndroidShare_1234")
            .setPassphrase("pass1234", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build()
        // The reservation has no public constructor, so reflection finds the nested class by its
        // simple name and builds it from the application's WifiManager and the configuration.
        val reservation = WifiManager::class.java.declaredClasses
            .first { it.simpleName == "LocalOnlyHotspotReservation" }
            .getDeclaredConstructor(WifiManager::class.java, SoftApConfiguration::class.java)
            .apply { isAccessible = true }
            .newInstance(RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java), config)
        callback.onStarted(reservation as WifiManager.LocalOnlyHotspotReservation)
    }
}
