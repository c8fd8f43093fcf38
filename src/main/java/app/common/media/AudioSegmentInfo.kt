package app.common.media

import android.graphics.Bitmap

/**
 * Where the audio part and the cover sit in an encrypted media file: the data starts at
 * offset + headerLength and runs dataLength bytes, the cover follows it; the video part is what
 * lies before offset. encryptType is above 0 for an encrypted file; size and count describe the
 * audio segment to the player's index hooks.
 */
class AudioSegmentInfo {
    @JvmField var offset: Long = 0
    @JvmField var headerLength: Int = 0
    @JvmField var dataLength: Int = 0
    @JvmField var coverLength: Int = 0
    @JvmField var cover: Bitmap? = null
    @JvmField var coverBytes: ByteArray? = null
    @JvmField var encryptType: Int = 0
    @JvmField var size: Int = 0
    @JvmField var count: Int = 0

    // The video facts an encrypted file's header may carry; 0 or null when it carries none.
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var mimeType: String? = null
    @JvmField var rotation: Int = 0
    @JvmField var duration: Long = 0
    @JvmField var castRestriction: Int = 0

    // The same layout under the audio detach's names: the video part, the encrypted header, the
    // audio data and the cover.
    val videoLength: Long get() = offset
    val encryptLength: Int get() = headerLength
    val audioLength: Int get() = dataLength
    val thumbLength: Int get() = coverLength

    // The header's facts about the app that wrote the file, when it carries them.
    @JvmField var appVersion: String? = null
    @JvmField var appChannel: String? = null
    @JvmField var appName: String? = null
    @JvmField var videoSource: String? = null
    @JvmField var videoId: String? = null
    @JvmField var encryptTime: Long = 0
    @JvmField var verifySuccess: Boolean = false
    @JvmField var versionFit: Boolean = false
    @JvmField var version: Int = 0
}
