/*
 * Top-level counterparts of ActionReporter.send. reportAction stamps orderid and source_path onto
 * the map and tracks it, and the other two functions build fixed events through it.
 */
package app.report

import app.transfer.udp.AppConstants
import app.util.Analytics

fun reportAction(
        action: String,
        map: MutableMap<String, String>) {

    map["orderid"] = AppConstants.orderId
    map["source_path"] = AppConstants.sourcePath.toString()
    Analytics.track(action, map)
}

// 发送日志上报
fun reportTransferOpen(from: Int) {

    val map = linkedMapOf(
            "act" to "transfer_open",
            "c1" to from.toString()
    )
    reportAction("act_click", map)
}

fun reportSpaceNotEnough() {
    reportAction("transfer_not_enough_space", linkedMapOf())
}
