/*
 * Runs the TCP listener for file transfer and tracks every connection it accepts so that they can
 * all be shut down together. initialize() binds a server socket on AppConstants.port, sets
 * ProtocolState.isReady and starts a background accept loop. Each accepted socket becomes a
 * Channel, which register() adds to the shared set before it starts. clear() ends the session: it
 * clears the ready flag, closes the socket (which ends the accept loop) and closes every
 * registered thread.
 */
package filetransfer.core

import app.report.ActionReporter
import app.transfer.net.channel.Channel
import app.transfer.protocol.ProtocolState
import app.transfer.thread.CommandReceiveThread
import app.transfer.udp.AppConstants
import app.util.AppHelper
import com.elvino.transfer.protocol.TransferObject
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.concurrent.thread

/**
 * The TCP side of a protocol session: listens on AppConstants.port for peers' connections (each
 * one a Channel) and keeps every Channel and Worker of the session, so that clear() ends them
 * all. progressAction and finishAction report the objects this device moves.
 */
object TransferRegistry {
    var userProfile: UserProfileViewModel? = null
    /**
     * lateinit, so these must be set before first use; reading one that was never set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressAction: (TransferObject, Int, Long, Boolean) -> Unit
    lateinit var finishAction: (TransferObject) -> Unit
    /**
     * A copy-on-write set lets the accept thread add entries while clear() iterates over them, and
     * it ignores a thread that is registered twice.
     */
    private val threads = CopyOnWriteArraySet<CommandReceiveThread>()
    private var serverSocket: ServerSocket? = null

    fun initialize() {
        try {
            // The socket is created unbound so that reuseAddress can be set before bind, which is
            // the only point where it takes effect.
            val server = ServerSocket()
            try {
                server.reuseAddress = true
                server.bind(InetSocketAddress(AppConstants.port))
            } catch (e: IOException) {
                // Close the unbound socket on a failed bind so it does not leak, then rethrow so
                // the outer catch logs the failure.
                server.close()
                throw e
            }
            serverSocket = server
            // The ready flag is set only after the bind succeeds.
            ProtocolState.isReady = true
            thread(name = "TransferRegistry") {
                try {
                    // accept() throws once clear() closes the socket, and that exception is what
                    // ends this loop.
                    while (true) {
                        register(Channel(server.accept())).start()
                        ActionReporter.sendTcpConnectionReceive()
                    }
                } catch (e: IOException) {
                }
            }
        } catch (e: IOException) {
            AppHelper.logVerbose(AppConstants.TAG, "listen on ${AppConstants.port} fails: $e")
        }
    }

    fun <T : CommandReceiveThread> register(thread: T): T {
        threads.add(thread)
        return thread
    }

    fun clear() {
        // Clear the ready flag before closing anything, so nothing sees a ready state while
        // teardown is under way.
        ProtocolState.isReady = false
        serverSocket?.close()
        serverSocket = null
        threads.forEach { it.close() }
        threads.clear()
    }
}
