package com.elvino.transfer.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.hotspot.buildPermissionMap
import app.hotspot.cameraPermissions
import app.hotspot.isPageFullyGranted
import app.hotspot.locationPermissions
import app.hotspot.sdcardPermissions
import app.permission.PermissionPageType
import app.permission.PermissionToHotspotAction
import app.permission.PermissionToReceiveAction
import app.permission.PermissionToSenderAction
import app.wifi.WifiControllerFacade
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment

/**
 * The permission page, the destination of every "to permission" action (arguments type, state):
 * lists what the page type still needs, asks for each on a tap, and goes on to the page once all
 * is met.
 */
class PermissionGuideFragment : BaseFragment(R.layout.frag_permission_guide) {

    private var type = ""
    private var state = ""

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { refresh() }
    private val settingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { refresh() }

    override fun getNavigateId(): Int = R.id.permissionGuideFragment

    override fun pageName(): String = "permission"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = requireArguments().getString("type", "")
        state = requireArguments().getString("state", "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backIv).setOnClickListener { onBackPressed() }
        view.findViewById<View>(R.id.nextTv).setOnClickListener { if (isPageFullyGranted(type)) goOn() }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    /** Shows a row for each unmet need; goes on when none is left. */
    private fun refresh() {
        val root = view ?: return
        val list = root.findViewById<LinearLayout>(R.id.permissionListLl)
        list.removeAllViews()
        buildPermissionMap(type).forEach { (key, granted) ->
            val met = if (key == "CLOSE_HOTSPOT") !granted else granted
            if (!met) {
                val row = layoutInflater.inflate(R.layout.item_permission_guide, list, false) as TextView
                row.text = getString(labelOf(key))
                row.setOnClickListener { request(key) }
                list.addView(row)
            }
        }
        if (isResumed && isPageFullyGranted(type)) goOn()
    }

    private fun labelOf(key: String): Int = when (key) {
        "SDCARD_PERMISSION" -> R.string.permission_storage
        "LOCATION_PERMISSION" -> R.string.permission_location
        "CAMERA_PERMISSION" -> R.string.permission_camera
        "WLAN" -> R.string.permission_wlan
        "LOCATION" -> R.string.permission_gps
        "SYSTEM_SETTING" -> R.string.permission_system_setting
        "CLOSE_HOTSPOT" -> R.string.permission_close_hotspot
        else -> R.string.permission_open_hotspot
    }

    private fun request(key: String) {
        when (key) {
            "SDCARD_PERMISSION" -> permissionLauncher.launch(sdcardPermissions)
            "LOCATION_PERMISSION" -> permissionLauncher.launch(locationPermissions)
            "CAMERA_PERMISSION" -> permissionLauncher.launch(cameraPermissions)
            "WLAN" -> if (WifiControllerFacade.setWifiEnabled(true, settingLauncher)) refresh()
            "LOCATION" -> WifiControllerFacade.launchLocationSettings(settingLauncher)
            "SYSTEM_SETTING" -> WifiControllerFacade.openWriteSettings(settingLauncher)
            else -> WifiControllerFacade.openTetherSettings(settingLauncher)
        }
    }

    private fun goOn() {
        when (pageTypeOf(type)) {
            PermissionPageType.RECEIVE -> navigate(PermissionToReceiveAction(type, "STATE_NORMAL"))
            PermissionPageType.INSTALL_APK_SENDER, PermissionPageType.INSTALL_APK_RECEIVE ->
                navigate(PermissionToHotspotAction(type))
            else -> navigate(PermissionToSenderAction(type, "STATE_NORMAL"))
        }
    }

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

        /** The receive page advertises over Bluetooth LE and the sender tab scans with it; the QR code stands in when it is off. */
        @JvmStatic
        fun needsBluetooth(type: String): Boolean =
            pageTypeOf(type).let { it == PermissionPageType.SENDER || it == PermissionPageType.RECEIVE }
    }
}
