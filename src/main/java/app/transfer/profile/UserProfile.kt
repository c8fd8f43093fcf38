/*
 * Holds one connected peer: its ids, name and address, the channel, worker and sender objects that
 * carry its transfers, and a synchronized task list. The constructor turns the address bytes into
 * a dotted string and marks the peer as off the local network when that string contains
 * "192.168.43". disconnect closes and drops the channel, sender and worker, so they must be set
 * again before the profile is reused.
 */
package app.transfer.profile

import android.os.SystemClock
import app.transfer.net.channel.Channel
import app.transfer.net.connection.Connection
import app.transfer.thread.Worker
import com.elvino.transfer.protocol.TransferTaskItem
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections

class UserProfile(sid: String, did: String, username: String, val avatarType: Int, tranId: String, address: ByteArray, isWifiConnect: Boolean) {
    private val sid: String
    private val did: String
    val sessionId: String get() = sid
    val deviceId: String get() = did
    val username: String

    @JvmField
    val transferId: String
    private var address: ByteArray
    @JvmField
    var isWifiConnect = false
    private var channel: Channel? = null
    @JvmField
    var worker: Worker? = null
    @JvmField
    var sender: Connection? = null
    /**
     * Wrapped in a synchronized list so adds and removes from different threads do not corrupt it;
     * iterating over it still needs a lock on the list.
     */
    private val items = Collections.synchronizedList(ArrayList<TransferTaskItem>())
    @JvmField
    var retryCount = 0
    @JvmField
    var isConnected = false
    @JvmField
    var isReady = true
    @JvmField
    var startTime = SystemClock.elapsedRealtime()
    @JvmField
    var connectTime = SystemClock.elapsedRealtime()
    @JvmField
    var lastActiveTime = SystemClock.elapsedRealtime()
    var isLocalNetwork = true
    val isWLAN: Boolean get() = isLocalNetwork
    fun setChannel(channel: Channel?) {
        this.channel = channel
    }

    fun getAddress(): ByteArray {
        return address
    }

    /**
     * Returns the live synchronized list, not a copy, so callers see changes and make them
     * directly.
     */
    fun getItems(): List<TransferTaskItem> {
        return items
    }

    /**
     * Uses only sid and did, which equals also compares, so equal profiles always share a hash.
     */
    override fun hashCode(): Int {
        return sid.hashCode() + did.hashCode()
    }

    fun disconnect() {
        items.clear()
        if (channel != null) {
            // Sockets are closed before their threads are interrupted, and each reference is
            // nulled afterwards so a second call skips it.
            channel!!.socket.close()
        }
        if (channel != null) {
            channel!!.interrupt()
        }
        channel = null
        if (sender != null) {
            sender!!.close()
        }
        sender = null
        if (worker != null && worker!!.socket != null) {
            worker!!.socket!!.close()
        }
        if (worker != null) {
            worker!!.interrupt()
        }
        worker = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserProfile) return false
        return this.sid == other.sid && this.did == other.did && this.username == other.username && this.avatarType == other.avatarType && this.transferId == other.transferId && this.address.contentEquals(other.address) && this.isWifiConnect == other.isWifiConnect
    }

    override fun toString(): String {
        return "UserProfile(sid=" + sid + ", did=" + did + ", username=" + username + ", avatarType=" + avatarType + ", tranId=" + transferId + ", address=" + Arrays.toString(address) + ", isWifiConnect=" + isWifiConnect + ")"
    }

    init {
        this.sid = sid
        this.isWifiConnect = isWifiConnect
        this.did = did
        this.username = username
        transferId = tranId
        this.address = address
        // Join the address bytes as unsigned values into a dotted string
        var str = ""
        for (aByte in this.address) {
            // Masking with 0xff reads a signed byte as unsigned, so -64 becomes 192.
            val tmp = aByte.toInt() and 0xff
            str += "$tmp."
        }
        // Drops the trailing dot; an empty address makes substring(0, -1) throw.
        str = str.substring(0, str.length - 1)
        if (str.contains("192.168.43")) {
            isLocalNetwork = false
        }
    }
}
