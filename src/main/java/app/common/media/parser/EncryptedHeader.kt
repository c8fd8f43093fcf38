package app.common.media.parser

import app.common.media.AudioSegmentInfo
import app.common.media.MediaHeader
import java.io.DataInputStream
import java.io.InputStream
import java.io.RandomAccessFile

/**
 * The header of an encrypted media file. Before the 12-byte marker the file ends with its index:
 * offset (8 bytes), header length, data length and cover length (4 bytes each), big-endian.
 */
class EncryptedHeader(private val length: Long) : MediaHeader() {

    fun readInfoFromFile(file: RandomAccessFile): AudioSegmentInfo {
        file.seek(length - MediaHeaderParser.MARKER_LENGTH - INDEX_LENGTH)
        val info = AudioSegmentInfo()
        info.offset = file.readLong()
        info.headerLength = file.readInt()
        info.dataLength = file.readInt()
        info.coverLength = file.readInt()
        info.encryptType = 1
        return info
    }

    /** The stream must be positioned where MediaHeaderParser left it: at the index. */
    fun readInfoFromStream(stream: InputStream): AudioSegmentInfo {
        val data = DataInputStream(stream)
        val info = AudioSegmentInfo()
        info.offset = data.readLong()
        info.headerLength = data.readInt()
        info.dataLength = data.readInt()
        info.coverLength = data.readInt()
        info.encryptType = 1
        return info
    }

    companion object {
        const val INDEX_LENGTH = 20
    }
}
