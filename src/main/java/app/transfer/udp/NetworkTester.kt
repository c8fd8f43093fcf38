/*
 * Binds sockets to each network the connectivity service reports, using the device's local IPv4
 * address and, if present, a second 192.168 LAN address. testNetwork drives the work: it finds the
 * addresses through the two interface scanners, then builds SocketBinder objects per network. Any
 * throwable is reported as an analytics event and turns the result into false. The scanners read
 * NetworkInterface fresh on every call and hold no state between calls.
 */
package app.transfer.udp

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.system.Os
import android.system.OsConstants
import app.net.SocketBinder
import app.util.AppHelper
import app.util.Analytics.EventTracker
import app.util.ResourceUtils
import kotlinx.coroutines.CoroutineScope
import java.net.NetworkInterface

class NetworkTester(
        private val useHotspot: Boolean) {

    /**
     * Lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var scope: CoroutineScope

    @Suppress("DEPRECATION")
    fun testNetwork(): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val currentInterfaceAddress = getIpAddress()
                // An empty address means no site-local interface was found and loopback is off, so
                // no binder is built.
                if (currentInterfaceAddress.isNotEmpty()) {
                    val context = ResourceUtils.getContext().applicationContext
                    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    AppHelper.logVerbose(AppConstants.TAG, "connectivityManager.allNetworks = ${connectivityManager.allNetworks.size} ${getIpAddress()}")
                    for (network in connectivityManager.allNetworks) {
                        // Os.inet_pton turns the dotted AF_INET string into an InetAddress; the
                        // address is looked up again on each loop pass rather than reusing
                        // currentInterfaceAddress.
                        val socketBinder = SocketBinder(Os.inet_pton(OsConstants.AF_INET, getIpAddress()))
                        socketBinder.network = network
                        // Walk the bind results until one did not fail
                        socketBinder.bindAll().any { (_, result) -> result !is Exception }

                        if (!get192IpAddress().isNullOrEmpty()) {
                            val lanBinder = SocketBinder(Os.inet_pton(OsConstants.AF_INET, get192IpAddress()))
                            lanBinder.network = network
                            lanBinder.bindAll().any { (_, result) -> result !is Exception }
                        }
                    }
                }
            }

            return true
        } catch (t: Throwable) {
            t.printStackTrace()
            // c1 holds the hotspot flag; c2 holds the message, or the class name such as
            // SocketException when the message is null.
            EventTracker.trackEvent("action_start_protocol_exception", hashMapOf<String, String>(
                    "c1" to "$useHotspot",
                    "c2" to "${t.message ?: t.javaClass.simpleName}"
            ).apply {
                put("orderid", AppConstants.orderId)
                put("source_path", AppConstants.sourcePath.toString())
            })
            return false
        }
    }

    // Last site-local address found, or the first one in 192.168.43.x; "" if none or on error
    // (127.0.0.1 if none, with AppConstants.loopback)
    fun getIpAddress(): String {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
            var ip = ""
            // An exception mid-iteration keeps whatever address was found so far instead of losing
            // it.
            try {
                outer@ for (nf in networkInterfaces) {
                    val addresses = nf?.inetAddresses ?: continue
                    for (na in addresses) {
                        if (na != null && na.isSiteLocalAddress) {
                            ip = na.hostAddress ?: ""
                            if (ip.startsWith("192.168.43")) {
                                break@outer
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // With the loopback setting and no site-local address, loopback is bound and tested.
            return if (ip.isEmpty() && AppConstants.loopback) "127.0.0.1" else ip
        } catch (e: Exception) {
            // Failures from getNetworkInterfaces or reading the loopback setting end here.
            return ""
        }
    }

    // First site-local address in 192.168.x.x but outside 192.168.43.x; null if none or on error
    private fun get192IpAddress(): String? {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces() ?: return null
            for (nf in networkInterfaces) {
                val addresses = nf?.inetAddresses ?: continue
                for (na in addresses) {
                    if (na != null && na.isSiteLocalAddress) {
                        val curIP = na.hostAddress ?: ""
                        if (curIP.startsWith("192.168") && !curIP.startsWith("192.168.43")) {
                            return curIP
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Errors are swallowed, so callers see null just as when no address matches.
        return null
    }
}
