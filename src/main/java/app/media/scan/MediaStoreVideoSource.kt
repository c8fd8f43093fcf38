package app.media.scan

import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.common.CommonEnv

/**
 * Reads and registers videos in the platform MediaStore.
 */
class MediaStoreVideoSource {

    /**
     * The video table of the volume the path is on: external storage or the internal one.
     */
    fun getContentUriForPath(path: String): Uri {
        return if (path.startsWith(Environment.getExternalStorageDirectory().path)) {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Video.Media.INTERNAL_CONTENT_URI
        }
    }

    /**
     * One entry per row with its _ID and file path; rows without a path are skipped.
     */
    fun readVideos(cursor: Cursor): List<MediaVideoData> {
        val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
        val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        val result = mutableListOf<MediaVideoData>()
        while (cursor.moveToNext()) {
            val path = cursor.getString(dataIndex) ?: continue
            result.add(MediaVideoData(cursor.getString(idIndex) ?: "", path))
        }
        return result
    }

    /**
     * Has the media scanner add the file to MediaStore, then hands its new media id to callback.
     */
    fun insertAndScan(path: String, callback: (MediaVideoData) -> Unit) {
        MediaScannerConnection.scanFile(CommonEnv.getContext(), arrayOf(path), null) { scannedPath, uri ->
            callback(MediaVideoData(uri?.lastPathSegment ?: "", scannedPath ?: path))
        }
    }

    data class MediaVideoData(val mediaId: String, val path: String)
}
