/*
 * Holds a single shared audio playlist manager built on the generic playlist base, with lazily
 * created LiveData holders and maps keyed by folder or by string. Its data source is an
 * AudioScanner. Assigning a playlist's items replaces the playlist's audio list with a new mutable
 * list holding the given items.
 */
package app.data.playlist

import androidx.lifecycle.MutableLiveData
import app.media.scan2.AudioScanner
import app.media.scan2.BaseScanner
import com.dorverel.transfer.feature.mediadata.database.entity.Playlist
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo
import com.dorverel.transfer.feature.mediadata.database.entity.audio.MultiAudioFolder
import com.dorverel.transfer.feature.mediadata.datamanager.impl.SearchAudioListLiveData
import media.model.RefreshState

object AudioPlaylistManager : PlaylistManagerBase<AudioInfo, Any>() {
    private val audioListLiveData by lazy { MutableLiveData<Any>() }
    private val audioFolderListLiveData by lazy { MutableLiveData<Any>() }
    private val playlistListLiveData by lazy { MutableLiveData<Any>() }
    private val historyLiveData by lazy { MutableLiveData<Any>() }
    private val searchResultLiveData by lazy { MutableLiveData<Any>() }
    private val scanStateLiveData by lazy { MutableLiveData<Any>() }
    private val sortTypeLiveData by lazy { MutableLiveData<Any>() }
    private val selectedAudioLiveData by lazy { MutableLiveData<Any>() }
    private val playingAudioLiveData by lazy { MutableLiveData<Any>() }
    private val refreshLiveData by lazy { MutableLiveData<Any>() }
    private val folderChangeLiveData by lazy { MutableLiveData<Any>() }
    private val errorLiveData by lazy { MutableLiveData<Any>() }

    val audioPlaylistMap by lazy { mutableMapOf<MultiAudioFolder, MutableLiveData<List<AudioInfo>>>() }

     /**
      * LinkedHashMap keeps insertion order, so iterating this map visits folders in the order they
      * were first added.
      */
     val audioFolderMap by lazy{LinkedHashMap<MultiAudioFolder, MutableLiveData<RefreshState>>()}

    val audioLiveData by lazy{ LinkedHashMap<String, MutableLiveData<MutableList<AudioInfo>>>() }
    val playlistLiveData by lazy{ LinkedHashMap<String, MutableLiveData<RefreshState>>() }
    val selectionLiveData by lazy{ LinkedHashMap<String, MutableLiveData<List<AudioInfo>>>() }

    val pathLiveData by lazy{ LinkedHashMap<String, MutableLiveData<RefreshState>>() }

    val searchLiveData by lazy{ SearchAudioListLiveData() }
    /**
     * Because this is a var typed as the base scanner, getSource returns whichever instance is
     * held at the moment it is called.
     */
    private var audioCache: BaseScanner<AudioInfo, Any> = AudioScanner()


    override fun getSource() = audioCache

    /**
     * The copy means later changes to the caller's list don't reach playlist.audioList, and
     * changes to audioList don't reach the caller.
     */
    override fun setPlaylistVideos(playlist: Playlist, fileInfoList: List<AudioInfo>) {
        playlist.audioList = fileInfoList.toMutableList()
    }
}
