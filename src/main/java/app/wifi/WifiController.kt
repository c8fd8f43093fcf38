package app.wifi

import android.content.Intent
import android.net.wifi.WifiConfiguration
import androidx.activity.result.ActivityResultLauncher

/**
 * 系统行为控制类（网络、蓝牙等）
 */
interface WifiController {
  // 热点开启关闭
  fun setHotspotEnabled(enable:Boolean)

  // 热点配置
  fun configureHotspot(config: WifiConfiguration):Boolean
  // 打开热点配置页面
  fun openTetherSettings(launcher: ActivityResultLauncher<Intent>?)

  // wifi开启
  fun setWifiEnabled(enable:Boolean,launcher: ActivityResultLauncher<Intent>?):Boolean

  // wifi打开设置
  fun openWifiSettings(launcher: ActivityResultLauncher<Intent>?)

  // 蓝牙开关
  fun setBluetoothEnabled(enable:Boolean):Boolean
  // 蓝牙判断
  fun isBluetoothEnabled():Boolean

  //当前设备是否支持 WiFi 热点
  fun isSupported():Boolean

  // 判断手机是否开启位置信息
  fun isLocationEnabled(): Boolean

  // 判断 WiFi 是否已启用
  fun isWifiEnabled(): Boolean

  // 打开位置设置页面
  fun launchLocationSettings(launcher: ActivityResultLauncher<Intent>?): Boolean

  // 打开面板
  fun openPanel(launcher: ActivityResultLauncher<Intent>?)

  // 检查应用是否具备修改系统设置的权限
  fun canWriteSettings(): Boolean

  // 打开 WRITE_SETTINGS 权限设置页面
  fun openWriteSettings(launcher: ActivityResultLauncher<Intent>?)
}
