package app.util

import android.net.Uri

/**
 * The receiver's QR code: the app's store link carrying the hotspot name, password, device name,
 * device value and sid as query parameters, which the sender's scan reads back.
 */
object UrlChecker {
    private const val BASE_URL = "https://play.google.com/store/apps/details?id=com.dorverel.share.transfer"

    fun buildQrContent(ssid: String, password: String, deviceName: String, deviceValue: Int, sid: String?): String =
        Uri.parse(BASE_URL).buildUpon()
            .appendQueryParameter("wifiName", ssid)
            .appendQueryParameter("wifiPwd", password)
            .appendQueryParameter("deviceName", deviceName)
            .appendQueryParameter("deviceValue", deviceValue.toString())
            .appendQueryParameter("sid", sid ?: "")
            .build().toString()

    fun isUrl(text: String?): Boolean =
        text != null && (text.startsWith("http://", true) || text.startsWith("https://", true))

    fun isValidUrl(text: String?): Boolean = isUrl(text) && !Uri.parse(text).host.isNullOrEmpty()
}
