/*
 * Declares lookups and writes for playlists and for the cross-reference rows that link a playlist
 * to its videos, keyed by playlistId and videoId.
 */
package app.media.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dorverel.transfer.feature.mediadata.database.entity.Playlist
import com.dorverel.transfer.feature.mediadata.database.entity.PlaylistCrossRef

/**
 * video_play_list and playlist_video_cross_ref.
 */
@Dao
interface PlaylistDao {
    @Query("SELECT * FROM video_play_list WHERE id = :playlistId")
    fun getPlaylistById(playlistId: String): Playlist?

    @Query("SELECT * FROM video_play_list WHERE file_type = :fileType")
    fun getPlaylistsByFileType(fileType: Int): List<Playlist>

    /**
     * Returns every link row of one playlist; an unknown id gives an empty list.
     */
    @Query("SELECT * FROM playlist_video_cross_ref WHERE playlistId = :playlistId")
    fun getCrossRefs(playlistId: String): List<PlaylistCrossRef>

    /**
     * Null when that video is not linked to the playlist.
     */
    @Query("SELECT * FROM playlist_video_cross_ref WHERE playlistId = :playlistId AND videoId = :videoId")
    fun getCrossRef(playlistId: String, videoId: String): PlaylistCrossRef?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCrossRefs(vararg crossRefs: PlaylistCrossRef)

    @Query("DELETE FROM playlist_video_cross_ref WHERE playlistId = :playlistId AND videoId = :videoId")
    fun deleteCrossRef(playlistId: String, videoId: String)

    /**
     * Update matches the playlist by primary key and changes nothing when no row has it;
     * insertPlaylist replaces a row instead.
     */
    @Update
    fun updatePlaylist(videoPlaylist: Playlist)

    @Update
    fun updatePlaylists(vararg videoPlaylist: Playlist)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPlaylist(videoPlaylist: Playlist)
}
