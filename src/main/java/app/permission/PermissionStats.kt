/*
 * Builds an ordered map listing the prerequisites still unmet for a permission page type, for
 * statistics. Each check asks PermissionGuideFragment whether currentType needs that condition,
 * and an entry is added only when it is needed and not met. The map ends with item_type and an
 * optional elapsed time.
 */
package app.permission

import android.os.SystemClock
import app.util.PermissionChecker2
import com.elvino.transfer.setting.PermissionGuideFragment

object PermissionStats {
    /**
     * 统计允许权限
     *
     */
    fun buildPermissionStats(
            timeUsed: Long,
            currentType: String,
            bluetoothEnabled: Boolean,
            gpsEnabled: Boolean,
            wlanEnabled: Boolean,
            openHotspot: Boolean
    ): LinkedHashMap<String, String> {
        val stats = LinkedHashMap<String, String>()
        // Bluetooth is reported missing when this type needs it.
        if (!bluetoothEnabled && PermissionGuideFragment.needsBluetooth(currentType)) {
            stats["c1"] = "bluetooth"
        }
        if (!gpsEnabled && PermissionGuideFragment.needsLocation(currentType)) {
            stats["c2"] = "gps"
        }
        if (!wlanEnabled && PermissionGuideFragment.needsWlan(currentType)) {
            stats["c3"] = "wlan"
        }
        if (PermissionGuideFragment.needsSystemSetting(currentType) && !PermissionChecker2.hasSettingPermission()) {
            stats["c4"] = "setting"
        }
        if (openHotspot && PermissionGuideFragment.needsCloseHotspot(currentType)) {
            stats["ext0"] = "ap_open"
        }
        // This entry is added whenever the type needs an open hotspot, whatever the hotspot's
        // state, so such types always report fail.
        if (PermissionGuideFragment.needsOpenHotspot(currentType)) {
            stats["ext1"] = "ap_android7_1"
        }
        // LinkedHashMap keeps insertion order, so item_type comes after the condition keys; for
        // example, when only gps is missing the map is {c2=gps, item_type=fail}.
        stats["item_type"] = if(stats.isEmpty()) "success" else "fail"
        // timeUsed is a start point taken from elapsedRealtime: a start of 10000 with now at 12500
        // gives used_time 2500. Zero or a negative value leaves the entry out.
        if (timeUsed > 0) {
            stats["used_time"] = (SystemClock.elapsedRealtime() - timeUsed).toString()
        }
        return stats
    }
}
