/*
 * Holds an audio row and its playlist cross-ref row, both embedded as flat columns of one Room
 * query result.
 */
package com.dorverel.transfer.feature.mediadata.database.entity.audio

import androidx.room.Embedded
import com.dorverel.transfer.feature.mediadata.database.entity.PlaylistCrossRef

data class AudioInfoAndPlayListCrossRef(
    @Embedded val audioInfo : AudioInfo,
    @Embedded val playlistAudioCrossRef: PlaylistCrossRef
)
