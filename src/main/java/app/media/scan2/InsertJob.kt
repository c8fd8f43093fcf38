package app.media.scan2

import app.media.scan.MediaStoreVideoSource
import app.media.video.VideoRepository

/**
 * capturedRef is the scanned path whose row receives the media store id from item.
 */
class InsertJob(private val capturedRef: String, private val item: MediaStoreVideoSource.MediaVideoData) {

    // Stores the media store id reported for the scanned path.
    fun run() {
        VideoRepository.videoInfoRepository.updateMediaId(item.mediaId, capturedRef)
    }
}
