/*
 * Base for playlist managers over an item type T and a scanner type U. Subclasses supply the
 * scanner and how items are stored on a Playlist, while the shared maps and LiveData are created
 * lazily on first access.
 */
package app.data.playlist

import androidx.lifecycle.MutableLiveData
import app.media.scan2.BaseScanner
import com.dorverel.transfer.feature.mediadata.database.entity.Playlist

abstract class PlaylistManagerBase<T, U> {
    private val loadingLiveData by lazy { MutableLiveData<Any>() }

    val playlistMap by lazy { LinkedHashMap<String, MutableLiveData<List<T>>>() }
    val itemMap by lazy { LinkedHashMap<String, T>() }

    private val itemListLiveData by lazy { MutableLiveData<Any>() }

    // 播放列表数据源
    val playlistLiveDataSource by lazy { MutableLiveData<MutableList<Playlist>>() }

    private val itemLiveDataMap by lazy { LinkedHashMap<String, Any>() }

    // 数据源
    abstract fun getSource(): BaseScanner<T, U>

    // 抽象方法，设置播放列表中的视频
    abstract fun setPlaylistVideos(playlist: Playlist, fileInfoList: List<T>)
}
