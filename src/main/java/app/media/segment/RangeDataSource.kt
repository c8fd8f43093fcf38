package app.media.segment

import android.media.MediaDataSource
import app.common.media.AudioSegmentInfo
import java.io.RandomAccessFile

/** The plain video part of an encrypted media file (the bytes before its header) as a media source. */
class RangeDataSource(private val info: AudioSegmentInfo, private val file: RandomAccessFile) : MediaDataSource() {

    override fun getSize(): Long = info.videoLength

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (position >= info.videoLength) return -1
        file.seek(position)
        return file.read(buffer, offset, minOf(size.toLong(), info.videoLength - position).toInt())
    }

    override fun close() {
        file.close()
    }
}
