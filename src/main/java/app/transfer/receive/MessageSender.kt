package app.transfer.receive

import app.transfer.FileTransferManager
import app.transfer.net.connection.Connection
import app.transfer.profile.UserProfile
import app.transfer.udp.AppConstants
import app.util.AppHelper
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue

/**
 * Sends protocol messages to peers, in order, on one thread, over each peer's connection
 * (UserProfile.sender), and hands the peer's reply code to the callback (200 = accepted; 0 when
 * the peer could not be reached).
 */
object MessageSender {

    interface ResponseCallback {
        fun onResponse(httpCode: Int, bs: ByteArray?)
    }

    interface SendActionCallback : ResponseCallback {
        fun onActionFinish(code: Int, data: ByteArray?)

        override fun onResponse(httpCode: Int, bs: ByteArray?) {
            onActionFinish(httpCode, bs)
        }
    }

    class PendingMessage(
        val userProfile: UserProfile,
        val code: Int,
        val json: String,
        val callback: ResponseCallback?
    )

    val pendingMessages = LinkedBlockingQueue<PendingMessage>()
    private var thread: Thread? = null

    fun sendMessage(userProfile: UserProfile, code: Int, json: String, callback: ResponseCallback?) {
        pendingMessages.add(PendingMessage(userProfile, code, json, callback))
        synchronized(this) {
            if (thread?.isAlive != true) {
                thread = Thread({
                    try {
                        while (true) {
                            deliver(pendingMessages.take())
                        }
                    } catch (e: InterruptedException) {
                    }
                }, "MessageSender").apply { start() }
            }
        }
    }

    /**
     * A connection that has dropped since the last message is opened again once.
     */
    private fun deliver(message: PendingMessage) {
        val profile = message.userProfile
        var code = 0
        var data: ByteArray? = null
        for (attempt in 0..1) {
            try {
                val connection = profile.sender ?: Connection(
                    InetAddress.getByAddress(profile.getAddress()), AppConstants.peerPort(profile)
                ).also { profile.sender = it }
                val reply = connection.request(
                    message.code, FileTransferManager.userProfileViewModel.fromSid, message.json.toByteArray()
                )
                code = reply.first
                data = reply.second
                break
            } catch (e: IOException) {
                AppHelper.logVerbose(FileTransferManager.TAG, "send ${message.code} fails: $e")
                profile.sender?.close()
                profile.sender = null
            }
        }
        message.callback?.onResponse(code, data)
    }

    fun stop() {
        synchronized(this) {
            thread?.interrupt()
            thread = null
        }
        pendingMessages.clear()
        FileTransferManager.userProfileViewModel.userProfiles.forEach {
            it.sender?.close()
            it.sender = null
        }
    }
}
