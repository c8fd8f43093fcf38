package app.transfer.net.connection

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

/**
 * A TCP connection to a peer's protocol port. A message is its code, the sender's sid and a
 * body; the reply is a code (200 = accepted) and a body, except for 1004, whose reply is a code,
 * the file's length and its bytes.
 */
class Connection(address: InetAddress, port: Int) : Closeable {
    val socket = Socket()
    val input: DataInputStream
    private val output: DataOutputStream

    init {
        socket.connect(InetSocketAddress(address, port), 5000)
        socket.soTimeout = 30000
        input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        output = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
    }

    fun send(code: Int, sid: String, body: ByteArray) {
        output.writeInt(code)
        output.writeUTF(sid)
        output.writeInt(body.size)
        output.write(body)
        output.flush()
    }

    @Synchronized
    fun request(code: Int, sid: String, body: ByteArray): Pair<Int, ByteArray> {
        send(code, sid, body)
        val reply = input.readInt()
        val data = ByteArray(input.readInt())
        input.readFully(data)
        return reply to data
    }

    override fun close() {
        socket.close()
    }
}
