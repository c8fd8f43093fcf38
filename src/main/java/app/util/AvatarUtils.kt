package app.util

import android.os.Build
import com.dorverel.share.transfer.R

/** This phone's avatar: the device icon of its brand (the same brands as the avatar type 65-70). */
object AvatarUtils {
    fun getAvatarRes(): Int = when {
        Build.BRAND.equals("Huawei", ignoreCase = true) -> R.mipmap.ic_device_huawei_select
        Build.BRAND.equals("Xiaomi", ignoreCase = true) -> R.mipmap.ic_device_xiaomi_select
        Build.BRAND.equals("OPPO", ignoreCase = true) -> R.mipmap.ic_device_oppo_select
        Build.BRAND.equals("vivo", ignoreCase = true) -> R.mipmap.ic_device_vivo_select
        Build.BRAND.equals("samsung", ignoreCase = true) -> R.mipmap.ic_device_samsung_select
        else -> R.mipmap.ic_device_default_select
    }

    fun getAvatar(): Int = getAvatarRes()
}
