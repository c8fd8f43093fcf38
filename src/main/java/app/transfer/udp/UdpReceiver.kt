/*
 * Receives broadcast UDP datagrams on AppConstants.port in an endless loop, keeping the socket in
 * AppConstants.socket and passing each packet to handlePacket; a SocketException ends the loop.
 */
package app.transfer.udp

import app.util.AppHelper
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException

object UdpReceiver : Runnable {
	override fun run() {
		try {
			// Created unbound so address reuse is set before bind, where it takes effect.
			AppConstants.socket = DatagramSocket(null)
			AppConstants.socket?.setBroadcast(true)
			AppConstants.socket?.setReuseAddress(true)
			AppConstants.socket?.bind(InetSocketAddress(AppConstants.port))
			while (true) {
				val data = ByteArray(65520)
				val datagramPacket = DatagramPacket(data, data.size)
				AppConstants.socket?.receive(datagramPacket)
				AppHelper.logVerbose(AppConstants.TAG, "receive datagramPacket")
				AppConstants.handlePacket(datagramPacket)
			}
		} catch (e: SocketException) {
			e.printStackTrace()
		}

	}
}
