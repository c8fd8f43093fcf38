package app.transfer.protocol

/**
 * Whether this device's protocol session accepts connections (TransferRegistry is listening).
 */
object ProtocolState {
    @Volatile
    var isReady = false
}
