/*
 * Snapshots whether Bluetooth and Wi-Fi are on and later puts them back, tracking each saved and
 * changed value with Analytics. saveSettingState replaces the snapshot. restoreSettingState always
 * tears down the hotspot and Wi-Fi connection first. Then, if asked and a snapshot exists, it
 * resets each radio whose state differs and clears the snapshot, so the snapshot is applied only
 * once.
 */
package app.hotspot

import app.util.Analytics
import app.util.AppHelper
import app.wifi.WifiControllerFacade
import app.hotspot.HotspotHelper as ConnectionManager

class RestoreSettingStateHelper {
    companion object {
        val instance = RestoreSettingStateHelper()

        /**
         * Held in the companion, so every instance, not only instance, shares one snapshot.
         */
        private val settingStateMap = hashMapOf<String, Boolean>()
    }

    fun saveSettingState() {
        settingStateMap.clear()
        val isEnableBluetooth: Boolean = WifiControllerFacade.isBluetoothEnabled()
        val isEnableWiFi: Boolean = WifiControllerFacade.isWifiEnabled()
        settingStateMap["BLUETOOTH"] = isEnableBluetooth
        settingStateMap["WIFI"] = isEnableWiFi
        AppHelper.logDebug(
            "RestoreSettingStateHelper",
            "save: isEnableBluetooth:$isEnableBluetooth ,isEnableWiFi:$isEnableWiFi"
        )
    }

    fun restoreSettingState(isRestore: Boolean) {
        // Connection teardown runs on every call, even when isRestore is false or nothing was
        // saved.
        ConnectionManager.getInstance().release();
        val wifiConnectHelper = WifiConnectHelper.getInstance()
        AppHelper.logDebug("WifiConnectHelper", "release called........")
        wifiConnectHelper.disconnect()
        if (isRestore && settingStateMap.isNotEmpty()) {
            if (settingStateMap.containsKey("BLUETOOTH")) {
                val isOpen: Boolean = settingStateMap["BLUETOOTH"] ?: false
                val map: MutableMap<String, String> = LinkedHashMap()
                map["c1"] = isOpen.toString()
                Analytics.track("save_ble", map)
                val currentResult: Boolean = WifiControllerFacade.isBluetoothEnabled()
                // A setting changes only when it differs: for example, saved false and now true
                // tracks restore_ble with c1=true and then switches Bluetooth off.
                if (isOpen != currentResult) {
                    val map2: MutableMap<String, String> = LinkedHashMap()
                    map2["c1"] = currentResult.toString()
                    Analytics.track("restore_ble", map2)
                    WifiControllerFacade.setBluetoothEnabled(isOpen)
                }
            }
            if (settingStateMap.containsKey("WIFI")) {
                val isOpen: Boolean = settingStateMap["WIFI"] ?: false
                val map: MutableMap<String, String> = LinkedHashMap()
                map["c1"] = isOpen.toString()
                Analytics.track("save_wifi", map)
                val currentResult: Boolean = WifiControllerFacade.isWifiEnabled()
                if (isOpen != currentResult) {
                    val map2: MutableMap<String, String> = LinkedHashMap()
                    map2["c1"] = currentResult.toString()
                    Analytics.track("restore_wifi", map2)
                    // The second argument is null here, while SenderSettingHelper passes a
                    // launcher.
                    WifiControllerFacade.setWifiEnabled(isOpen, null)
                }
            }
            // Clearing makes a later restore without a new save skip the settings part, while the
            // teardown above still runs.
            settingStateMap.clear()
        }
    }
}
