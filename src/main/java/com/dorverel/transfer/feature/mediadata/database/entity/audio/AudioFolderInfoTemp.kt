/*
 * Plain class pairing an audio count with a nullable path, with no Room annotations.
 */
package com.dorverel.transfer.feature.mediadata.database.entity.audio

data class AudioFolderInfoTemp(
    var audioCount: Int = 0,
    var path: String? = null,
) {
    override fun toString(): String {
        return "AudioFolderInfoTemp(" +
            "audioCount=$audioCount, " +
            "path=$path" +
            ")"
    }
}
