package app.transfer

/**
 * A file chosen to send: where it is, its name and type (0 app, 1 audio, 2 video, 3 photo,
 * 4 other), its size, and its file model as JSON for the peer.
 */
data class TransferFile(
    val filepath: String,
    val displayName: String,
    val type: Int,
    val filesize: Long,
    val objectJson: String?
)
