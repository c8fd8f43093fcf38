/*
 * Groups a name, id and audio count with an optional AudioInfo list, which @Ignore keeps out of
 * Room's column mapping.
 */
package com.dorverel.transfer.feature.mediadata.database.entity.audio

import androidx.room.Ignore

data class ArtistInfo(
    var name: String? = "<unknown>",
    var id: String? = null,
    var audioCount: Int? = null,
    @Ignore
    var audioList: List<AudioInfo>? = null,
) {

    /**
     * Prints every property, the full audio list included.
     */
    override fun toString(): String {
        return "ArtistInfo(" +
            "name=$name, " +
            "id=$id, " +
            "audioCount=$audioCount, " +
            "audioList=$audioList" +
            ")"
    }
}
