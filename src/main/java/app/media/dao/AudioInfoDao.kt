/*
 * A Room DAO for audio rows. The bulk updates run one SQL statement each and return how many rows
 * they changed, so 0 means no row matched.
 */
package app.media.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo

/**
 * audio_info. Rows are matched by id; the bulk updates match by path, media_id or parent_folder.
 */
@Dao
interface AudioInfoDao {
    /**
     * REPLACE deletes a row with the same primary key and inserts the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg audioInfo: AudioInfo)

    @Delete
    fun delete(vararg audioInfo: AudioInfo)

    @Update
    fun update(vararg audioInfo: AudioInfo): Int

    /**
     * A rename: every row at oldPath gets the new path, title and parent folder together.
     */
    @Query("UPDATE audio_info SET path = :path, title = :title, parent_folder = :parentFolder  WHERE path = :oldPath")
    fun updatePath(path: String, title: String, parentFolder: String, oldPath: String): Int

    @Query("UPDATE audio_info SET media_id = :mediaId WHERE path = :path")
    fun updateMediaId(mediaId: String, path: String): Int

    /**
     * The same rename, found by media_id for when the old path is not known.
     */
    @Query("UPDATE audio_info SET path = :path, title = :title, parent_folder = :parentFolder  WHERE media_id = :mediaId")
    fun updatePathByMediaId(path: String, title: String, parentFolder: String, mediaId: String): Int

    @Query("UPDATE audio_info SET ext = :ext WHERE id = :id")
    fun updateExt(id: String, ext: String): Int

    @Query("UPDATE audio_info SET duration_time = :duration WHERE id = :id")
    fun updateDuration(id: String, duration: Long): Int

    /**
     * Sets the flag on every audio row whose parent_folder is the given folder.
     */
    @Query("UPDATE audio_info SET no_meida = :noMedia  WHERE parent_folder = :parentFolder")
    fun updateNoMedia(noMedia: Int, parentFolder: String): Int
}
