package com.elvino.transfer.setting

import androidx.fragment.app.Fragment
import app.permission.PermissionPageType
import app.wifi.WifiControllerFacade

/**
 * The permission page, the destination of every "to permission" action (arguments type, state).
 * Its companion says what each page type needs before it can go on.
 */
class PermissionGuideFragment : Fragment() {

    companion object {

        @JvmStatic
        fun pageTypeOf(type: String): PermissionPageType = when {
            type == "TYPE_INVITE_INSTALL_APK_SENDER" -> PermissionPageType.INSTALL_APK_SENDER
            type == "TYPE_INVITE_INSTALL_APK_RECEIVE" -> PermissionPageType.INSTALL_APK_RECEIVE
            type.endsWith("SENDER") -> PermissionPageType.SENDER
            type == "TYPE_RECEIVE" -> PermissionPageType.RECEIVE
            type == "TYPE_WLAN" -> PermissionPageType.WLAN
            else -> PermissionPageType.DEFAULT
        }

        /** The sender scans the receiver's QR code. */
        @JvmStatic
        fun needsCameraPermission(type: String): Boolean = pageTypeOf(type) == PermissionPageType.SENDER

        /** The sender joins the receiver's hotspot, and WLAN transfer runs over the shared Wi-Fi. */
        @JvmStatic
        fun needsWlan(type: String): Boolean =
            pageTypeOf(type).let { it == PermissionPageType.SENDER || it == PermissionPageType.WLAN }

        /** Finding the other phone (Wi-Fi and Bluetooth scans) needs location services from Android 8 on. */
        @JvmStatic
        fun needsLocation(type: String): Boolean = WifiControllerFacade.isOreoOrLater() &&
            pageTypeOf(type).let { it == PermissionPageType.SENDER || it == PermissionPageType.RECEIVE }

        /** Opening the hotspot on Android 6 needs the write-settings permission. */
        @JvmStatic
        fun needsSystemSetting(type: String): Boolean =
            WifiControllerFacade.isMarshmallowOnly() && pageTypeOf(type) == PermissionPageType.RECEIVE

        /** The sender's own hotspot must be off to join the receiver's. */
        @JvmStatic
        fun needsCloseHotspot(type: String): Boolean = pageTypeOf(type) == PermissionPageType.SENDER

        /** On Android 7.1 the receiver opens the hotspot by hand. */
        @JvmStatic
        fun needsOpenHotspot(type: String): Boolean =
            WifiControllerFacade.isNougatMr1() && pageTypeOf(type) == PermissionPageType.RECEIVE
    }
}
