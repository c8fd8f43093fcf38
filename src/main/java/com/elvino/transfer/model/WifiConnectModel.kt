package com.elvino.transfer.model

import e.t.b.j.a_2

/** The outcome of joining the receiver's hotspot, as WifiConnectHelper publishes it. */
class WifiConnectModel {
    var wifiName = ""
    var wifiPwd = ""
    /** "STATUS_SUCCESS" or "STATUS_FAIL". */
    var status = ""
    /** "app_connect" or "manual_connect". */
    var connectType = ""
    /** The receiver's address (the DHCP server of its hotspot). */
    var serverIp = ""
    var connectionErrorCode: a_2? = null

    fun clear() {
        wifiName = ""
        wifiPwd = ""
        status = ""
        connectType = ""
        serverIp = ""
        connectionErrorCode = null
    }
}
