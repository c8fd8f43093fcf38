package com.elvino.transfer.protocol.timing

/**
 * When the current protocol session started (AppConstants.start), for the session length report.
 */
object ProtocolTimer {
    @JvmField
    var startTimeMillis = 0L
}
