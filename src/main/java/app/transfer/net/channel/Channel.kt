/*
 * Serves one incoming peer connection on its own thread, as a loop of frames. Each frame is an int
 * code, a modified-UTF-8 sid and a length-prefixed body, the same layout Connection.send writes.
 * Ordinary messages are dispatched and answered with 200 and an empty body, while a 1004 frame
 * turns the connection into a one-shot file stream. The first frame from a known sid binds this
 * channel to that peer's profile, which lets the finally block report the peer gone when the
 * connection ends without close().
 */
package app.transfer.net.channel

import app.report.ActionReporter
import app.transfer.FileTransferManager
import app.transfer.profile.UserProfile
import app.transfer.thread.CommandReceiveThread
import app.util.AppHelper
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import com.elvino.transfer.protocol.udp.model.CancelTaskParams
import com.elvino.transfer.protocol.udp.model.ResendTaskParams
import app.util.GsonUtils
import filetransfer.core.TransferRegistry
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.net.Socket

/**
 * The receiving end of one connection from a peer. Messages 1001 (send-files request), 1002
 * (cancel), 1003 (resend) and 1005 (disconnect) go to FileTransferManager and are answered with
 * 200; 1004 asks for the bytes of one object this device sends, which ends the connection. When a
 * peer's message connection drops while the session runs, the peer is gone.
 */
class Channel(val socket: Socket) : CommandReceiveThread() {
    /**
     * Set only by close(), so that run's finally block can tell a deliberate close from a dropped
     * connection.
     */
    @Volatile
    private var closed = false
    /**
     * The peer bound by the first frame whose sid is known. It stays null on a connection that
     * only pulls a file.
     */
    private var userProfile: UserProfile? = null

    override fun run() {
        try {
            val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
            val output = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
            while (true) {
                val code = input.readInt()
                val sid = input.readUTF()
                val body = ByteArray(input.readInt())
                // Blocks until the whole body has arrived. A peer hanging up makes a read throw,
                // which ends the loop.
                input.readFully(body)
                // This returns before the profile lookup, so a connection whose first frame is
                // 1004 leaves userProfile null, and its ending is never taken as the peer leaving.
                if (code == 1004) {
                    sendObject(GsonUtils.fromJson(String(body), TransferObject::class.java)!!, output)
                    return
                }
                val profile = FileTransferManager.userProfileViewModel.getBySid(sid)
                // Binds only once: later frames keep the first profile, even if they carry another
                // sid.
                if (profile != null && userProfile == null) {
                    userProfile = profile
                    profile.setChannel(this)
                }
                AppHelper.logVerbose(FileTransferManager.TAG, "message $code from $sid")
                // Only a send-files request carries a task timestamp. It serves as the task id for
                // the receive and reply reports around the dispatch.
                val taskId = if (code == 1001) GsonUtils.fromJson(String(body), TransferTaskItem::class.java)?.timestamp?.toString() else null
                if (taskId != null) ActionReporter.sendTaskReceive(taskId)
                when (code) {
                    // Uses the socket's remote address when the sid is not yet a known profile.
                    1001 -> FileTransferManager.handleReceiveSendFileRequest(
                        profile?.getAddress() ?: socket.inetAddress.address, body
                    )
                    1002 -> GsonUtils.fromJson(String(body), CancelTaskParams::class.java)
                        ?.let { FileTransferManager.handleCancelTask(it) }
                    1003 -> GsonUtils.fromJson(String(body), ResendTaskParams::class.java)
                        ?.let { FileTransferManager.resendTransferObject(it.transferObject, false) }
                    1005 -> profile?.let { FileTransferManager.handleDisconnectTask(it) }
                }
                // The reply is written only after the handler returns, so the sender's request
                // blocks until the message has been handled.
                output.writeInt(200)
                output.writeInt(0)
                output.flush()
                if (taskId != null) ActionReporter.sendTaskReply(taskId)
            }
        } catch (e: Exception) {
            AppHelper.logVerbose(FileTransferManager.TAG, "channel ends: $e")
        } finally {
            val profile = userProfile
            // This must be computed before close(), which sets closed. Evaluated afterwards, every
            // ending would look deliberate, and a dropped peer would never be reported.
            val dropped = !closed && FileTransferManager.isProtocolStarted
            close()
            if (profile != null && dropped) {
                FileTransferManager.disconnectByRemote("channel", profile)
            }
        }
    }

    /**
     * Streams the object the peer pulls, if it is one of this device's running sends. The peer
     * may ask before the accepted task (1001) or the resend (1003) has come through here, so it
     * is waited for up to 5 seconds.
     */
    private fun sendObject(wanted: TransferObject, output: DataOutputStream) {
        var obj: TransferObject? = null
        // 50 polls 100 ms apart make up the 5 seconds. The loop stops as soon as the object exists
        // in state 0.
        for (i in 0 until 50) {
            obj = FileTransferManager.sendProfileViewModel.getTransferObject(
                wanted.fromSid, wanted.toSid, wanted.fromPath, wanted.timestamp
            )
            if (obj?.state == 0) break
            Thread.sleep(100)
        }
        // A 404 with length 0 makes the pulling Worker give up on this object, and finishAction is
        // not run here.
        if (obj == null || obj.state != 0) {
            output.writeInt(404)
            output.writeLong(0)
            output.flush()
            return
        }
        try {
            output.writeInt(200)
            output.writeLong(obj.fileSize)
            // Reset so that an object pulled again starts from byte 0.
            obj.currentSize = 0
            val buffer = ByteArray(65536)
            var reported = 0L
            FileInputStream(obj.fromPath).use { file ->
                while (obj.currentSize < obj.fileSize && obj.state == 0) {
                    // Never reads past fileSize. With a fileSize of 100000, the reads ask for
                    // 65536 and then 34464 bytes, even if the file on disk has grown.
                    val read = file.read(buffer, 0, minOf(buffer.size.toLong(), obj.fileSize - obj.currentSize).toInt())
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    obj.currentSize += read
                    // Progress is reported at most every 200 ms. Because reported starts at 0, the
                    // first chunk is always reported.
                    if (System.currentTimeMillis() - reported > 200) {
                        reported = System.currentTimeMillis()
                        TransferRegistry.progressAction(obj, read, obj.currentSize, true)
                    }
                }
            }
            output.flush()
            // A state changed elsewhere during the loop is kept. Otherwise, a file that hit end of
            // file before fileSize bytes becomes 4.
            if (obj.state == 0) {
                obj.state = if (obj.currentSize == obj.fileSize) 2 else 4
            }
            // Only a fully sent object goes to transferObjectDao. finishAction below runs after
            // both the normal path and the IOException path.
            if (obj.state == 2) FileTransferManager.transferObjectDao.insert(obj)
        } catch (e: IOException) {
            if (obj.state == 0) obj.state = 4
        }
        TransferRegistry.finishAction(obj)
    }

    override fun close() {
        closed = true
        socket.close()
    }
}
