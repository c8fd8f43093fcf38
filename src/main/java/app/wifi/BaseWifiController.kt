/*
 * Default WifiController that works directly with system services obtained lazily from the
 * application context. Wi‑Fi and Bluetooth are read and toggled through WifiManager and the
 * Bluetooth adapter, hotspot work goes to HotspotHelper's shared instance, and settings screens
 * open through a caller-supplied launcher. Subclasses override the version-specific parts; at this
 * level write-settings access is reported as unavailable.
 */
package app.wifi

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import app.hotspot.HotspotHeartbeatHelper
import app.hotspot.HotspotHelper as HotspotStateManager

import app.util.ResourceUtils
import app.util.SettingsIntents

open class BaseWifiController : WifiController {

  val context: Context by lazy { ResourceUtils.appContext() }
  private val wifiManager by lazy { context.getSystemService(Context.WIFI_SERVICE) as WifiManager }
  /**
   * Despite its name this holds the BluetoothAdapter, which can be null on devices without
   * Bluetooth; NONE skips lazy synchronization, so two threads reading it first at once may both
   * compute it.
   */
  private val bluetoothManager  by lazy(LazyThreadSafetyMode.NONE) {
    val bluetoothManager =
      context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    bluetoothManager.adapter
  }
  protected val settingsManager by lazy { HotspotStateManager.getInstance() }

  override fun setHotspotEnabled(enable:Boolean) {
    settingsManager.cancelHotspot(enable)
  }

  /**
   * 蓝牙状态
   */
  override fun isBluetoothEnabled():Boolean {
    return bluetoothManager?.isEnabled?:false
  }

  // 打开WiFi设置
  override fun openWifiSettings(launcher: ActivityResultLauncher<Intent>?) {
    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
    // Launches only when some activity resolves the intent and a launcher was given; otherwise
    // nothing happens.
    if (intent.resolveActivity(context.packageManager) != null && launcher != null) {
      launcher.launch(intent)
    }
  }

  override fun isLocationEnabled(): Boolean{
    try {
      // Exceptions are printed and other throwables swallowed; both paths end at the false below.
      try {
        val locationManager = ResourceUtils.appContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 如果GPS或网络定位开启，则认为定位服务是开启的
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
          locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    } catch (t: Throwable) {
    }
    return false
  }

  @SuppressLint("MissingPermission")
  override fun isWifiEnabled(): Boolean {
    // A radio still in the ENABLING state also counts as enabled.
    return wifiManager.isWifiEnabled || wifiManager.wifiState == WifiManager.WIFI_STATE_ENABLING
  }

  override fun configureHotspot(config: WifiConfiguration): Boolean {
    return settingsManager.setWifiApConfiguration(config)
  }

  override fun setBluetoothEnabled(enable: Boolean): Boolean {
    // Acts only when the requested state differs from the current one; e.g. enable=true with
    // Bluetooth already on returns true without calling enable(), and a missing adapter reads as
    // off and yields false.
    return (bluetoothManager?.isEnabled ?: false).let {
      when {
        enable && !it -> {
          //开启蓝牙
          bluetoothManager?.enable() ?: false
        }

        !enable && it -> {
          //关闭蓝牙
          bluetoothManager?.disable() ?: false
        }

        else -> {
          it
        }
      }
    }
  }

  // 打开热点配置页面
  override fun openTetherSettings(launcher: ActivityResultLauncher<Intent>?) {
    // Targets the Settings app's tether screen by explicit component; if building or resolving the
    // intent throws, the catch retries with the main Settings screen under the same launch rules.
    try {
      val intent = Intent()
      intent.action = Intent.ACTION_MAIN
      val cn = ComponentName(
        "com.android.settings", "com.android.settings.TetherSettings"
      )
      intent.component = cn
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      if (intent.resolveActivity(context.packageManager) != null && launcher != null) {
        launcher.launch(intent)
      }
    } catch (e: Exception) {
      val intent = Intent()
      intent.action = Intent.ACTION_MAIN
      val cn = ComponentName(
        "com.android.settings", "com.android.settings.Settings"
      )
      intent.component = cn
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      if (intent.resolveActivity(context.packageManager) != null && launcher != null) {
        launcher.launch(intent)
      }
    }
  }

  override fun launchLocationSettings(launcher: ActivityResultLauncher<Intent>?): Boolean{
    return app.hotspot.launchLocationSettings(launcher)
  }

  override fun openPanel(launcher: ActivityResultLauncher<Intent>?){
    val intent = SettingsIntents.panelIntent()
    if (intent.resolveActivity(context.packageManager) != null && launcher != null) {
      launcher.launch(intent)
    }
  }

  @SuppressLint("MissingPermission")
  override fun setWifiEnabled(enabled: Boolean, launcher: ActivityResultLauncher<Intent>?): Boolean {
    // Returns WifiManager's own result; the launcher is not used here.
    return wifiManager.setWifiEnabled(enabled)
  }

  override fun isSupported():Boolean {
    // Support is decided by HotspotHeartbeatHelper.isWifiApOpen called with 1.
    return HotspotHeartbeatHelper.isWifiApOpen(1)
  }

  override fun canWriteSettings(): Boolean {
    // Write-settings permission is reported as unavailable here; WriteSettingsWifiController
    // overrides both this and openWriteSettings.
    return false
  }

  override fun openWriteSettings(launcher: ActivityResultLauncher<Intent>?) {
  }
}
