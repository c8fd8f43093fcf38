package app.transfer.udp

import app.report.ActionReporter
import app.transfer.profile.UserProfile
import app.util.AppHelper
import com.elvino.transfer.protocol.timing.ProtocolTimer
import app.util.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.SendProfileViewModel
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The UDP side of a protocol session. Devices find each other with hellos (this device's profile
 * as JSON) sent to the peer's address, or broadcast on the LAN; a device that gets a hello asking
 * for an answer sends its own back. Each hello's sender becomes a UserProfile, and its TCP port
 * is the hello's source port. Hellos sent to the address of a Wi-Fi connection (the sender that
 * joined the receiver's hotspot) and their answers mark the pair isWifiConnect; LAN broadcasts
 * do not.
 */
object AppConstants {
    const val TAG = "AppConstants"

    /** The port of this device's UDP and TCP sockets. */
    @JvmField
    var port = 52020

    /** The port hellos go to before a peer has answered; peers listen on the same port as this device, unless two run on one machine. */
    @JvmField
    var peerPort = port

    /** Setting: with no network but loopback (a test), hellos meant for the LAN go to 127.0.0.1 and the network test binds there. */
    @JvmField
    var loopback = false

    var socket: DatagramSocket? = null
    lateinit var udpThread: Thread
    var job: Job? = null
    var reportInfo = ""
    var orderId = ""
    var sourcePath = false

    private var userProfileViewModel: UserProfileViewModel? = null
    private var sendProfileViewModel: SendProfileViewModel? = null
    private val peerPorts = ConcurrentHashMap<String, Int>()

    private class Hello(
        val request: Boolean,
        val sid: String,
        val did: String,
        val username: String,
        val avatarType: Int,
        val tranId: String,
        val isWifiConnect: Boolean
    )

    fun start(userProfileViewModel: UserProfileViewModel, sendProfileViewModel: SendProfileViewModel) {
        this.userProfileViewModel = userProfileViewModel
        this.sendProfileViewModel = sendProfileViewModel
        orderId = UUID.randomUUID().toString()
        ProtocolTimer.startTimeMillis = System.currentTimeMillis()
        peerPorts.clear()
    }

    fun peerPort(userProfile: UserProfile): Int {
        return peerPorts[userProfile.sessionId] ?: peerPort
    }

    fun handlePacket(datagramPacket: DatagramPacket) {
        val upvm = userProfileViewModel ?: return
        val hello = try {
            GsonUtils.fromJson(String(datagramPacket.data, 0, datagramPacket.length), Hello::class.java)
        } catch (e: Exception) {
            null
        }
        if (hello?.sid == null || hello.sid == upvm.fromSid) {
            return
        }
        peerPorts[hello.sid] = datagramPacket.port
        if (upvm.getBySid(hello.sid)?.isReady != true) ActionReporter.sendReceiveHelloPackage(hello.sid, hello.did, hello.username, datagramPacket.address.hostAddress ?: "", !hello.request)
        val userProfile = upvm.addUserProfile(
            UserProfile(
                hello.sid, hello.did, hello.username, hello.avatarType, hello.tranId,
                datagramPacket.address.address, hello.isWifiConnect
            )
        )
        if (hello.isWifiConnect) userProfile.isWifiConnect = true
        sendProfileViewModel?.addUserProfile(userProfile)
        AppHelper.logVerbose(TAG, "hello from ${hello.sid} at ${datagramPacket.socketAddress}")
        if (hello.request) {
            // A failed answer must not end UdpReceiver's loop, which a SocketException would.
            try {
                sendHello(false, hello.isWifiConnect, InetSocketAddress(datagramPacket.address, datagramPacket.port))
            } catch (e: IOException) {
                AppHelper.logVerbose(TAG, "answer to ${datagramPacket.socketAddress} fails: $e")
            }
        }
    }

    private fun sendHello(request: Boolean, isWifiConnect: Boolean, target: InetSocketAddress) {
        val upvm = userProfileViewModel ?: return
        val socket = socket ?: return
        if (!socket.isBound) return
        val data = GsonUtils.toJson(
            Hello(request, upvm.fromSid, upvm.fromDid, upvm.username, upvm.avatarType, orderId, isWifiConnect)
        ).toByteArray()
        socket.send(DatagramPacket(data, data.size, target))
    }

    /**
     * Sends a hello every second: to serverIp until that device has answered, or, with no
     * serverIp, as a LAN broadcast for as long as the session runs.
     */
    fun startDiscovery(serverIp: String, discoverUDP: Boolean) {
        job?.cancel()
        job = GlobalScope.launch(Dispatchers.IO) {
            val address = InetAddress.getByName(
                if (serverIp.isNotEmpty()) serverIp else if (loopback) "127.0.0.1" else "255.255.255.255"
            )
            ActionReporter.sendFirstHelloPackage(serverIp.isNotEmpty(), address.hostAddress ?: "", NetworkTester(serverIp.isNotEmpty()).getIpAddress(), AppHelper.isWlanToTransferEnabled(), serverIp, "")
            while (isActive) {
                try {
                    sendHello(true, serverIp.isNotEmpty(), InetSocketAddress(address, peerPort))
                } catch (e: Exception) {
                    AppHelper.logVerbose(TAG, "hello to $address fails: $e")
                }
                if (serverIp.isNotEmpty() && userProfileViewModel?.getByAddress(address.address) != null) {
                    userProfileViewModel?.getByAddress(address.address)?.let { ActionReporter.sendReceiveServerHello(it.sessionId, it.deviceId, it.username, serverIp, "discovery") }
                    break
                }
                delay(1000)
            }
        }
    }

    /**
     * The closed socket stays in place: UdpReceiver's loop skips a null one, so only the closed
     * socket's exception ends it.
     */
    fun stopNio() {
        job?.cancel()
        socket?.close()
        userProfileViewModel = null
        sendProfileViewModel = null
    }
}
