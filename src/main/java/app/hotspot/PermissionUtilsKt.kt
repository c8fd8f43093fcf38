/*
 * Top-level checks of permissions and system switches for the hotspot pages. buildPermissionMap
 * records storage and location permission status for every page. It adds camera, Wi-Fi, location
 * switch, write-settings and hotspot entries only when PermissionGuideFragment reports that the
 * page needs them. isPageFullyGranted folds that map into one verdict. isSystemReady and
 * isSetupComplete combine Bluetooth, Wi-Fi, camera and location checks with Android version gates.
 */
package app.hotspot

import android.Manifest
import app.permission.PermissionPageType
import app.util.PermissionChecker2
import app.wifi.WifiControllerFacade
import com.elvino.transfer.setting.PermissionGuideFragment

val sdcardPermissions: Array<String> = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
val locationPermissions: Array<String> = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION
)
val cameraPermissions: Array<String> = arrayOf(
    Manifest.permission.CAMERA
)

/**
 * True only when both storage permissions are granted.
 */
fun hasStoragePermission(): Boolean =
    PermissionChecker2.allGranted(sdcardPermissions)

fun hasLocationPermission(): Boolean =
    PermissionChecker2.allGranted(locationPermissions)

fun hasCameraPermission(): Boolean =
    PermissionChecker2.allGranted(cameraPermissions)

/**
 * 构建当前页面所需的权限及系统开关状态映射。
 * Key = 权限组或系统开关标识，Value = 是否已满足。
 *
 * @param currentPage 页面类型标识字符串
 */
fun buildPermissionMap(currentPage: String): LinkedHashMap<String, Boolean> =
    linkedMapOf<String, Boolean>().apply {
        // Storage and location permission entries are added for every page type; the LinkedHashMap
        // keeps insertion order for callers that iterate it.
        put("SDCARD_PERMISSION", PermissionChecker2.allGranted(sdcardPermissions))
        put("LOCATION_PERMISSION", PermissionChecker2.allGranted(locationPermissions))
        if (PermissionGuideFragment.needsCameraPermission(currentPage))
            put("CAMERA_PERMISSION", PermissionChecker2.allGranted(cameraPermissions))
        if (PermissionGuideFragment.needsWlan(currentPage))
            put("WLAN", WifiControllerFacade.isWifiEnabled())
        if (PermissionGuideFragment.needsLocation(currentPage))
            put("LOCATION", WifiControllerFacade.isLocationEnabled())
        if (PermissionGuideFragment.needsSystemSetting(currentPage))
            put("SYSTEM_SETTING", WifiControllerFacade.canWriteSettings())
        if (PermissionGuideFragment.needsCloseHotspot(currentPage))
            // For a page that needs the hotspot closed, isPageFullyGranted reads this entry
            // inverted: isSupported() false counts as met and true as unmet.
            put("CLOSE_HOTSPOT", WifiControllerFacade.isSupported())
        if (PermissionGuideFragment.needsOpenHotspot(currentPage))
            put("OPEN_HOTSPOT", WifiControllerFacade.isSupported())
    }

/**
 * 判断指定页面所需的所有前置条件是否已全部满足。
 *
 * CLOSE_HOTSPOT 取反判断：其值为 false 时视为已满足。
 *
 * @param currentPage 页面类型标识字符串
 */
fun isPageFullyGranted(currentPage: String): Boolean =
    currentPage.isNotBlank() && buildPermissionMap(currentPage).all { (key, granted) ->
        if (key == "CLOSE_HOTSPOT") !granted else granted
    }

/**
 * 判断蓝牙是否已开启，并按系统版本检查写设置权限与位置信息开关。
 */
fun isSystemReady(): Boolean {
    // Starts from true and requires Bluetooth to be enabled; the write-settings permission is also
    // required only when isMarshmallowOnly() holds.
    val bluetooth = true
        .and(WifiControllerFacade.isBluetoothEnabled())
        .let { if (WifiControllerFacade.isMarshmallowOnly()) it && WifiControllerFacade.canWriteSettings() else it }
    // When isOreoOrLater() holds, the location switch must also be on. Example: Bluetooth on, Oreo
    // or later and location off gives false.
    return if (WifiControllerFacade.isOreoOrLater())
        bluetooth && WifiControllerFacade.isLocationEnabled()
    else
        bluetooth
}

/**
 * 判断相机权限、Wi-Fi、蓝牙是否均已就绪，并按系统版本检查位置信息开关。
 */
fun isSetupComplete(): Boolean {
    // Camera permission, Wi-Fi and Bluetooth must all hold; && stops at the first false, so the
    // later facade calls are skipped.
    val bluetooth = hasCameraPermission() &&
        WifiControllerFacade.isWifiEnabled() &&
        WifiControllerFacade.isBluetoothEnabled()
    // Unlike isSystemReady, the location-switch check here is gated on isMarshmallowOrLater().
    return if (WifiControllerFacade.isMarshmallowOrLater())
        bluetooth && WifiControllerFacade.isLocationEnabled()
    else
        bluetooth
}

/**
 * 获取指定页面类型对应的引导配置。
 *
 * @param currentType 页面类型标识字符串
 */
fun getPageGuide(currentType: String): PermissionPageType = PermissionGuideFragment.pageTypeOf(currentType)
