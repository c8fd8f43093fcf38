/*
 * Singleton entry point that picks one WifiController for the running API level when the object is
 * first initialized and forwards the interface calls to it. The chain is cumulative: each newer
 * controller extends the older one, so a Q device gets panel-based Wi‑Fi toggling plus the tether
 * and write-settings behaviour beneath it. Hotspot toggling is the only call gated, by
 * isSupported. Version checks for 7.1, 8.0 and later, and 6.0 to 7.0 are also exposed as helpers.
 */
package app.wifi

import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.os.Build
import androidx.activity.result.ActivityResultLauncher

/**
 * 系统行为控制类（网络、蓝牙等）
 * 按系统版本选择具体实现
 */
object WifiControllerFacade : WifiController {
    /**
     * Chosen once; e.g. API 28 fails the Q check and passes O, giving TetherWifiController, while
     * API 22 falls through to BaseWifiController.
     */
    val delegate: WifiController =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PanelWifiController()//Q及以上控制
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TetherWifiController()//O到P 热点相关
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WriteSettingsWifiController()//M到N
        } else {
            BaseWifiController()//M以下
        }

    override fun isSupported(): Boolean = delegate.isSupported()

    override fun openTetherSettings(launcher: ActivityResultLauncher<Intent>?) =
        delegate.openTetherSettings(launcher)

    override fun configureHotspot(config: WifiConfiguration): Boolean =
        delegate.configureHotspot(config)

    override fun setHotspotEnabled(enable: Boolean) {
        // When isSupported is false, the request is dropped with no result or error.
        if (isSupported()) {
            delegate.setHotspotEnabled(enable)
        }
    }

    /**
     * Returns the delegate's result; on Q and above that is always false because the panel is only
     * opened.
     */
    override fun setWifiEnabled(enable: Boolean, launcher: ActivityResultLauncher<Intent>?): Boolean =
        delegate.setWifiEnabled(enable,launcher)

    override fun isBluetoothEnabled(): Boolean = delegate.isBluetoothEnabled()

    override fun openPanel(launcher: ActivityResultLauncher<Intent>?) =
        delegate.openPanel(launcher)

    override fun setBluetoothEnabled(enable: Boolean): Boolean =
        delegate.setBluetoothEnabled(enable)

    override fun canWriteSettings(): Boolean = delegate.canWriteSettings()

    override fun openWifiSettings(launcher: ActivityResultLauncher<Intent>?) =
        delegate.openWifiSettings(launcher)

    override fun isLocationEnabled(): Boolean = delegate.isLocationEnabled()

    override fun openWriteSettings(launcher: ActivityResultLauncher<Intent>?) =
        delegate.openWriteSettings(launcher)

    override fun isWifiEnabled(): Boolean = delegate.isWifiEnabled()

    override fun launchLocationSettings(launcher: ActivityResultLauncher<Intent>?): Boolean =
        delegate.launchLocationSettings(launcher)

    /**
     * 是否 Nougat MR1 (API 25)，也就是 Android 7.1
     */
    fun isNougatMr1(): Boolean = Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1

    /**
     * 是否 Android 8.0 (API 26) 及以上版本
     */
    fun isOreo(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * 是否 Android 8.x 及以上版本
     */
    fun isOreoOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * 是否 Android 6.x 及以上版本
     */
    fun isMarshmallowOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * 是否属于 API 23~24 (Android 6.0 ~ 7.0)
     */
    fun isMarshmallowOnly(): Boolean =
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.N &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

}
