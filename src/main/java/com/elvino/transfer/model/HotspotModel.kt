/*
 * Holds the state of a hotspot request. It records the kind of request, its outcome status, the
 * resulting Wi-Fi configuration, an error message and an SDK version.
 */
package com.elvino.transfer.model

import android.net.wifi.WifiConfiguration

data class HotspotModel(
    var handleType: Int = TYPE_DEFAULT,
    var statusCode: Int = STATUS_DEFAULT,
    var wifiConfiguration: WifiConfiguration? = null,
    var errorMessage: String = "",
    var sdkVersion: Int = 0
) {

    /**
     * Resets everything except sdkVersion, so the SDK value survives a reset.
     */
    fun clear() {
        handleType = TYPE_DEFAULT
        statusCode = STATUS_DEFAULT
        wifiConfiguration = null
        errorMessage = ""
    }

    companion object {
        /**
         * handleType takes the TYPE_ values and statusCode takes the STATUS_ values, with -1
         * meaning not set.
         */
        const val TYPE_HOTSPOT_START = 100
        const val TYPE_HOTSPOT_CANCEL = 200
        const val TYPE_DEFAULT = -1
        const val STATUS_SYSTEM_INTENT = 600
        const val STATUS_SUCCESS = 200
        const val STATUS_FAIL = 400
        const val STATUS_STOPPED = 500
        const val STATUS_DEFAULT = -1
        const val ERROR_CODE_DEFAULT = -1
    }
}
