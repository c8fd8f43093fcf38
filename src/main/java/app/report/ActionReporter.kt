/*
 * Builds the event payloads for each stage of peer discovery, TCP connection and file transfer,
 * and passes them to Analytics.track through send. Each sendX method fills a fresh mutable map
 * with its own keys. send then appends orderid and source_path from AppConstants, so those two
 * keys always override any key of the same name. Most events carry ext1, the milliseconds since
 * startTimeMillis, which makes that field the only state the object holds between calls. It has to
 * be set before the first event for those timings to be relative.
 */
package app.report

import app.transfer.profile.UserProfile
import app.transfer.udp.AppConstants
import app.util.Analytics

object ActionReporter {

    /**
     * Exposed as a plain static field for Java callers. While it stays 0, timeSinceStart returns
     * the full current epoch time rather than an elapsed span.
     */
    @JvmField
    var startTimeMillis = 0L

    /**
     * Mutates the caller's map in place before handing it on, so a map passed here afterwards also
     * holds orderid and source_path.
     */
    fun send(action: String, map: MutableMap<String, String>) {
        map["orderid"] = AppConstants.orderId
        map["source_path"] = AppConstants.sourcePath.toString()
        Analytics.track(action, map)
    }

    fun sendAddUserProfile(userProfile: UserProfile) {
        // c4 carries the negation of AppConstants.sourcePath, while send adds the unnegated value
        // as source_path, so both forms reach the same event.
        val userProfileMap = mutableMapOf(
                "c1" to userProfile.deviceId,
                "c2" to userProfile.sessionId,
                "c3" to userProfile.username,
                "c4" to (!AppConstants.sourcePath).toString(),
                "ext0" to with(userProfile.getAddress()) {
                    // Builds a dotted-decimal string from the address bytes. The array must be
                    // non-empty, since with no bytes s stays empty and substring(0, -1) throws.
                    var s = ""
                    for (byte in this) {
                        // Masking with 255 reads each signed byte as unsigned, so the byte -64
                        // becomes 192 rather than a negative number.
                        s += (byte.toInt() and 255).toString() + "."
                    }
                    s.substring(0, s.length - 1)
                },
                "ext1" to userProfile.transferId
        )
        send("action_add_user_profile", userProfileMap)
    }

    /**
     * message goes under extra_ext0, while ext1 stays the elapsed-time slot shared with the other
     * events.
     */
    fun sendFirstHelloPackage(usesWifi: Boolean, broadcastIp: String, myIp: String, isEnableNet: Boolean, serverIp: String, message: String) {
        val map = mutableMapOf(
                "c1" to usesWifi.toString(),
                "c2" to isEnableNet.toString(),
                "c3" to broadcastIp,
                "c4" to myIp,
                "ext0" to serverIp,
                "ext1" to timeSinceStart(),
                "extra_ext0" to message
        )
        send("action_first_hello_package", map)
    }

    fun sendReceiveHelloPackage(sid: String, did: String, username: String, ip: String, fromServer: Boolean) {
        val map = mutableMapOf(
                "c1" to sid,
                "c2" to did,
                "c3" to username,
                "c4" to ip,
                "ext0" to fromServer.toString(),
                "ext1" to timeSinceStart()
        )
        send("action_receive_hello_package", map)
    }

    /**
     * 发送接收到的server_hello包
     */
    fun sendReceiveServerHello(sid: String, did: String, username: String, ip: String, where: String) {
        val map = mutableMapOf(
                "c1" to sid,
                "c2" to did,
                "c3" to username,
                "c4" to ip,
                "ext0" to where,
                "ext1" to timeSinceStart()
        )
        send("action_receive_server_hello", map)
    }

    /**
     * # 开始建立TCP连接
     */
    fun sendStartTcpConnection(hasStartTcpConnect: Boolean, taskId: String) {
        val map = mutableMapOf(
                "c1" to hasStartTcpConnect.toString(),
                "c2" to taskId,
                "ext1" to timeSinceStart()
        )
        send("action_start_tcp_connection", map)
    }

    fun sendTaskSend(hasTransferCancel: Boolean, taskId: String) {
        val map = mutableMapOf(
                "c1" to hasTransferCancel.toString(),
                "c2" to taskId,
                "ext1" to timeSinceStart()
        )
        send("action_task_send_start", map)
    }

    /**
     * tcpRetryCount travels as a string in extra_ext0, the same slot the connection-success and
     * file-receive events use for it.
     */
    fun sendTaskSendException(hasTransferCancel: Boolean, taskId: String, exception: String, tcpRetryCount: Long) {
        val map = mutableMapOf(
                "c1" to hasTransferCancel.toString(),
                "c2" to taskId,
                "c3" to exception,
                "ext1" to timeSinceStart(),
                "extra_ext0" to tcpRetryCount.toString()
        )
        send("action_task_send_exception", map)
    }

    fun sendTaskSendEnd(hasTransferCancel: Boolean, taskId: String) {
        val map = mutableMapOf(
                "c1" to hasTransferCancel.toString(),
                "c2" to taskId,
                "ext1" to timeSinceStart()
        )
        send("action_task_send_end", map)
    }

    /**
     * tcp 连接完毕
     */
    fun sendStartTcpConnectionSuccess(hasTransferCancel: Boolean, taskId: String, tcpRetryCount: Long) {
        val map = mutableMapOf(
                "c1" to hasTransferCancel.toString(),
                "c2" to taskId,
                "ext1" to timeSinceStart(),
                "extra_ext0" to tcpRetryCount.toString()
        )
        send("action_start_tcp_connection_success", map)
    }

    /**
     * 接收到TCP请求
     */
    fun sendTcpConnectionReceive() {
        val map = mutableMapOf(
                "ext1" to timeSinceStart()
        )
        send("action_tcp_connection_receive", map)
    }

    fun sendTaskReceive(taskId: String) {
        val map = mutableMapOf(
                "c1" to taskId,
                "ext1" to timeSinceStart()
        )
        send("action_task_receive", map)
    }

    fun sendTaskReply(taskId: String) {
        val map = mutableMapOf(
                "c1" to taskId,
                "ext1" to timeSinceStart()
        )
        send("action_task_reply", map)
    }

    fun sendTaskReceiveException(taskId: String, exception: String) {
        val map = mutableMapOf(
                "c1" to taskId,
                "c2" to exception,
                "ext1" to timeSinceStart()
        )
        send("action_task_receive_exception", map)
    }

    /**
     * 获取到的task状态
     */
    fun sendFileReceiveState(state: Int, tcpRetryCount: Long) {
        val map = mutableMapOf(
                "c1" to state.toString(),
                "ext1" to timeSinceStart(),
                "extra_ext0" to tcpRetryCount.toString()
        )
        send("action_file_receive_state", map)
    }

    /**
     * task发生异常
     */
    fun sendFileReceiveException(exception: String, tcpRetryCount: Long) {
        val map = mutableMapOf(
                "c1" to exception,
                "ext1" to timeSinceStart(),
                "extra_ext0" to tcpRetryCount.toString()
        )
        send("action_file_receive_exception", map)
    }

    /**
     * Carries the same keys as sendFileReceiveState, and only the action name differs, so the two
     * events are told apart by name alone.
     */
    fun sendFileReceiveTcpConnect(state: Int, tcpRetryCount: Long) {
        val map = mutableMapOf(
                "c1" to state.toString(),
                "ext1" to timeSinceStart(),
                "extra_ext0" to tcpRetryCount.toString()
        )
        send("action_file_receive_tcp_connect", map)
    }

    /**
     * Recomputed on every call, so each event gets the elapsed time at the moment its map is
     * built. With startTimeMillis 1000 and a clock reading of 4500, it returns "3500".
     */
    fun timeSinceStart(): String {
        return (System.currentTimeMillis() - startTimeMillis).toString()
    }
}
