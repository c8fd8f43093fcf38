/*
 * Wraps the video playlist DAO and keeps an in-memory map of the favourites playlist's cross refs
 * in step with the database. loadCollectionRefs creates the favourites playlist on first run,
 * moves rows from the older collection table into cross refs, then fills collectionRefs. Until it
 * runs, the map is null and DefaultPlaylistDao's insert and delete skip it. Reads of playlists
 * through DefaultPlaylistDao clear any last-played id whose cross ref is gone.
 */
package app.media.video

import app.media.dao.PlaylistDao
import app.media.util.MediaConfig
import com.dorverel.transfer.feature.mediadata.database.MediaDatabase
import com.dorverel.transfer.feature.mediadata.database.entity.Playlist
import com.dorverel.transfer.feature.mediadata.database.entity.PlaylistCrossRef

/**
 * 外部只改操作数据库，然后改数据库的查询返回结果
 * */

object PlaylistManager {
    private val playlistDao = MediaDatabase.databaseInstance.videoPlaylistDao()
    private val collectionInfoDao =  MediaDatabase.databaseInstance.collectionVideoInfoDao()
    internal val defaultDao = DefaultPlaylistDao()
    /**
     * Keyed by videoId; holds only refs of "collection_palylist_id".
     */
    var collectionRefs: MutableMap<String, PlaylistCrossRef>? = null
    private val lock = Any()
    fun loadCollectionRefs() {
        synchronized(lock) {
            // The map is replaced before filling, so a repeated call starts from empty.
            collectionRefs = mutableMapOf()
            // A missing favourites playlist marks first run, so the migration below happens only
            // once.
            if (playlistDao.getPlaylistById("collection_palylist_id") == null) { // 缺省
                playlistDao.insertPlaylist(Playlist("collection_palylist_id", "My Favorite Videos", ""))
                val refs = mutableListOf<PlaylistCrossRef>()
                val oldData =  collectionInfoDao.getAll()
                oldData.forEach {
                    // Old favourites whose video is no longer found are dropped, so no cross ref
                    // points at a missing video.
                    if (VideoRepository.videoInfoDao.getById(it.videoId) != null) {
                        refs.add(PlaylistCrossRef("collection_palylist_id", it.videoId, it.collectionTime))
                    }
                }
                if (oldData.isNotEmpty()) { // 有旧数据
                    // Set whenever old rows existed, even if every one was dropped above.
                    MediaConfig.getPreferences().edit().putBoolean("key_has_old_collection", true).apply()
                }
                playlistDao.insertCrossRefs(*refs.toTypedArray())
                collectionInfoDao.deleteAll()
            }
            // Reads back from the database, so just-migrated refs are included.
            playlistDao.getCrossRefs("collection_palylist_id").forEach {
                collectionRefs!![it.videoId] = it
            }
        }
    }

    internal class DefaultPlaylistDao : PlaylistDao {
        override fun getPlaylistById(playlistId: String): Playlist? {
            // Wraps the one playlist in a list to reuse resetLastPlayVideos, then takes its first
            // element.
            return playlistDao.getPlaylistById(playlistId)?.let { resetLastPlayVideos(listOf(it)) }?.let { if (it.isEmpty()) null else it[0] }
        }

        override fun getPlaylistsByFileType(fileType: Int): List<Playlist> {
            return playlistDao.getPlaylistsByFileType(fileType).let { resetLastPlayVideos(it) }
        }

        override fun getCrossRefs(playlistId: String): List<PlaylistCrossRef> {
            return playlistDao.getCrossRefs(playlistId)
        }

        override fun getCrossRef(playlistId: String, videoId: String): PlaylistCrossRef? {
            return playlistDao.getCrossRef(playlistId, videoId)
        }

        override fun insertCrossRefs(vararg crossRefs: PlaylistCrossRef) {
            crossRefs.forEach {
                // Only favourites refs update the cache; the map changes before the database
                // write.
                when (it.playlistId) {
                    "collection_palylist_id" -> collectionRefs?.let { it1 -> it1[it.videoId] = it }
                    "collection_audio_palylist_id" ->  Unit
                    else -> Unit
                }
            }
            playlistDao.insertCrossRefs(*crossRefs)
        }

        override fun deleteCrossRef(playlistId: String, videoId: String) {
            if (playlistId == "collection_palylist_id") collectionRefs?.remove(videoId)
            playlistDao.deleteCrossRef(playlistId, videoId)
        }

        override fun updatePlaylist(videoPlaylist: Playlist,) {
            playlistDao.updatePlaylist(videoPlaylist)
        }

        override fun updatePlaylists(vararg videoPlaylist: Playlist,) {
           playlistDao.updatePlaylists(*videoPlaylist)
        }

        override fun insertPlaylist(videoPlaylist: Playlist,) {
            playlistDao.insertPlaylist(videoPlaylist)
        }

    }


    /**
     * Sets lastPlayVideoId to null in place when that video has no cross ref in the playlist, and
     * saves all such playlists in one update. Example: playlist "p" with lastPlayVideoId "v" and
     * no ("p","v") ref is reset and saved. Returns the same list, now changed.
     */
    private fun resetLastPlayVideos(list: List<Playlist>): List<Playlist> {
        val playlistsReset = mutableListOf<Playlist>()
        list.forEach { item ->
            if (!item.lastPlayVideoId.isNullOrEmpty()) { // 不为空
                val hasPlay = defaultDao.getCrossRef(item.id, item.lastPlayVideoId!!)
                if (hasPlay == null) { // 没这个数据了
                    item.lastPlayVideoId = null
                    playlistsReset.add(item)
                }
            }
        }
        if (playlistsReset.isNotEmpty()) {
            defaultDao.updatePlaylists(*playlistsReset.toTypedArray())
        }
        return list
    }
}
