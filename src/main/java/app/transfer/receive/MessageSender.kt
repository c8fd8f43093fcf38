/*
 * Queues outgoing messages and delivers them one at a time on a single thread that is started when
 * needed, so a slow or unreachable peer delays every later message. Each peer's connection is
 * cached on its profile and reused. A failed request drops that connection and is retried once on
 * a fresh one. Callbacks run on the sender thread, and stop() tears down the thread, the queue and
 * the cached connections.
 */
package app.transfer.receive

import app.report.ActionReporter
import app.transfer.FileTransferManager
import app.transfer.SendFilesCallback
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

        /**
         * Lets callers implement only onActionFinish; the reply code and body pass through
         * unchanged.
         */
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
        // The message is queued before the thread check, so either a thread started here or one
        // already waiting in take() picks it up.
        pendingMessages.add(PendingMessage(userProfile, code, json, callback))
        synchronized(this) {
            // A thread that has ended, through stop() or any exception other than interruption, is
            // replaced on the next message.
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
        // The send-files task (1001, its callback holds the task) reports its TCP and send steps.
        val task = (message.callback as? SendFilesCallback)?.taskItem
        // Evaluated again at each report, so a cancel (an item in state 3) made during delivery
        // shows in the later reports.
        val cancelled = { task?.itemList?.flatten()?.any { it.state == 3 } == true }
        if (task != null) ActionReporter.sendStartTcpConnection(profile.sender != null, task.timestamp.toString())
        // The first attempt may use a cached connection that has gone stale. The second always
        // opens a new one, because the catch clears profile.sender.
        for (attempt in 0..1) {
            try {
                // Opening a connection can itself throw an IOException (connect timeout 5 s),
                // which is handled like a failed request.
                val connection = profile.sender ?: Connection(
                    InetAddress.getByAddress(profile.getAddress()), AppConstants.peerPort(profile)
                ).also { profile.sender = it }
                if (task != null) ActionReporter.sendStartTcpConnectionSuccess(cancelled(), task.timestamp.toString(), attempt.toLong())
                if (task != null) ActionReporter.sendTaskSend(cancelled(), task.timestamp.toString())
                val reply = connection.request(
                    message.code, FileTransferManager.userProfileViewModel.fromSid, message.json.toByteArray()
                )
                code = reply.first
                data = reply.second
                if (task != null) ActionReporter.sendTaskSendEnd(cancelled(), task.timestamp.toString())
                break
            } catch (e: IOException) {
                AppHelper.logVerbose(FileTransferManager.TAG, "send ${message.code} fails: $e")
                if (task != null) ActionReporter.sendTaskSendException(cancelled(), task.timestamp.toString(), e.toString(), attempt.toLong())
                profile.sender?.close()
                profile.sender = null
            }
        }
        // When both attempts failed, code stays 0 and data stays null; the callback runs either
        // way.
        message.callback?.onResponse(code, data)
    }

    fun stop() {
        synchronized(this) {
            thread?.interrupt()
            thread = null
        }
        // Messages still queued are dropped without their callbacks being called.
        pendingMessages.clear()
        // Closing each cached connection makes the next message to that peer open a new one.
        FileTransferManager.userProfileViewModel.userProfiles.forEach {
            it.sender?.close()
            it.sender = null
        }
    }
}
