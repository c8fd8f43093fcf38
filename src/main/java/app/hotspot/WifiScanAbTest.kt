/*
 * Reads the wifi_scan integer from the remote config function base/wifi_scan_abtest, defaulting to
 * 0, and logs it with the network bucket name and the milliseconds the lookup took.
 */
package app.hotspot

import android.os.SystemClock
import app.util.AppHelper
import app.config.Preconditions
import app.config.RemoteConfig
import app.core.module.feature.network.api.NetworkManagerApi
import app.service.ServiceLocator

object WifiScanAbTest {
    fun getWifiScanAbtest(): Int {
        val start = SystemClock.elapsedRealtime()
        val networkManager = ServiceLocator.get(NetworkManagerApi::class.java)
        // The bucket name stays blank when the lookup returns no manager or the manager has no
        // bucket.
        val bucket = networkManager?.getBucket()
        val bucketName = bucket?.name ?: ""
        val remoteConfig = RemoteConfig.instance!!
        Preconditions.checkNotNull(RemoteConfig.appContext, "please call init method first")
        val wifiScanAbtest = remoteConfig.getFunction("base", "wifi_scan_abtest").getInt("wifi_scan", 0)
        val costTime = SystemClock.elapsedRealtime() - start
        AppHelper.logDebug("AppJointHelper", "bucketName:$bucketName ,wifiScanAbtest:$wifiScanAbtest (usedTime: $costTime /ms)")
        return wifiScanAbtest
    }
}
