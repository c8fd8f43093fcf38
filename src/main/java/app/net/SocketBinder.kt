package app.net

import android.net.Network
import java.io.Closeable
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Tries this device's address on one network: binds a UDP and a TCP socket to it and to the
 * network, then closes them again.
 */
class SocketBinder(private val address: InetAddress) {

    lateinit var network: Network

    /**
     * One pair per socket: the socket and true, or the socket and the exception its bind threw.
     */
    fun bindAll(): List<Pair<Closeable, Any>> {
        return listOf<Closeable>(DatagramSocket(null), Socket()).map { socket ->
            socket to try {
                if (socket is DatagramSocket) {
                    socket.bind(InetSocketAddress(address, 0))
                    network.bindSocket(socket)
                } else if (socket is Socket) {
                    socket.bind(InetSocketAddress(address, 0))
                    network.bindSocket(socket)
                }
                true
            } catch (e: Exception) {
                e
            } finally {
                socket.close()
            }
        }
    }
}
