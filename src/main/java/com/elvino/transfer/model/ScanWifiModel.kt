package com.elvino.transfer.model

/** The receiver's hotspot and device as read from its QR code. */
class ScanWifiModel {
    var wifiName = ""
    var wifiPwd = ""
    var deviceName = ""
    var deviceValue = ""
    var sid = ""
}
