/*
 * Decides whether a media file is encrypted by checking its last 12 bytes with
 * MediaUtilsKt.isNemoEncrypt. It returns an EncryptedHeader carrying the file length, or else a
 * plain MediaHeader. On the stream path, parse leaves the channel at the index, so
 * readInfoFromStream can follow on the same stream.
 */
package app.common.media.parser

import app.common.media.MediaHeader
import app.player.media.util.MediaUtilsKt
import java.io.FileInputStream
import java.io.InputStream
import java.io.RandomAccessFile

/**
 * Reads the end of a media file: an encrypted one ends with the marker MediaUtilsKt.isNemoEncrypt
 * knows, preceded by its index (EncryptedHeader).
 */
class MediaHeaderParser private constructor(
    private val file: RandomAccessFile?,
    private val stream: InputStream?
) {
    constructor(file: RandomAccessFile) : this(file, null)
    constructor(stream: InputStream) : this(null, stream)

    fun parse(): MediaHeader {
        val marker = ByteArray(MARKER_LENGTH)
        val length: Long
        if (file != null) {
            length = file.length()
            // A file shorter than 32 bytes cannot hold both the marker and the index.
            if (length < MARKER_LENGTH + EncryptedHeader.INDEX_LENGTH) return MediaHeader()
            file.seek(length - MARKER_LENGTH)
            file.readFully(marker)
        } else {
            // Only a FileInputStream exposes its size here; any other stream reads as plain.
            length = (stream as? FileInputStream)?.channel?.size() ?: return MediaHeader()
            if (length < MARKER_LENGTH + EncryptedHeader.INDEX_LENGTH) return MediaHeader()
            val indexStart = length - MARKER_LENGTH - EncryptedHeader.INDEX_LENGTH
            stream.channel.position(length - MARKER_LENGTH)
            if (stream.read(marker) != MARKER_LENGTH) return MediaHeader()
            // Moves back to the index, e.g. for a 1000-byte file to 968 (1000 - 12 - 20).
            stream.channel.position(indexStart)
        }
        return if (MediaUtilsKt.isNemoEncrypt(MediaUtilsKt.bytesToString(marker))) EncryptedHeader(length)
        else MediaHeader()
    }

    companion object {
        const val MARKER_LENGTH = 12
    }
}
