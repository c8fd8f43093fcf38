package player.cast

import android.content.Context
import android.net.Uri
import android.net.wifi.WifiManager
import app.common.CommonEnv
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * The phone's small HTTP server through which a cast device fetches local files: url(path) gives
 * the address of a file on the phone's Wi-Fi address (the loopback address when it has none), and
 * only files handed out that way are served.
 */
object LocalMediaServer {
    private val files = ConcurrentHashMap<String, File>()
    private var server: ServerSocket? = null

    @Synchronized
    fun url(path: String): String {
        val socket = server ?: ServerSocket(0).also {
            server = it
            thread(isDaemon = true, name = "local-media-server") { while (!it.isClosed) serve(it.accept()) }
        }
        val file = File(path)
        val folder = Integer.toHexString(file.absolutePath.hashCode())
        files[folder + "/" + file.name] = file
        return "http://${address()}:${socket.localPort}/$folder/${Uri.encode(file.name)}"
    }

    private fun address(): String {
        val wifi = CommonEnv.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        if (ip == 0) return InetAddress.getLoopbackAddress().hostAddress!!
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }

    private fun serve(socket: Socket) = thread(isDaemon = true) {
        try { socket.use {
            val request = it.getInputStream().bufferedReader().readLine().orEmpty().split(" ")
            val file = files[Uri.decode(request.getOrNull(1).orEmpty().removePrefix("/"))]
            val out = it.getOutputStream()
            if (file == null || !file.isFile) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            } else {
                out.write("HTTP/1.1 200 OK\r\nContent-Length: ${file.length()}\r\nConnection: close\r\n\r\n".toByteArray())
                if (request[0] != "HEAD") file.inputStream().use { input -> input.copyTo(out) }
            }
            out.flush()
        } } catch (e: IOException) {
            // The device dropped the connection; nothing more to send.
        }
    }
}
