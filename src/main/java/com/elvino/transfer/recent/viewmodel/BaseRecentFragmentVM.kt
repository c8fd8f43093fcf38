package com.elvino.transfer.recent.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.elvino.transfer.model.FileGroup
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A page of grouped files: loads them page by page off the main thread (onLoadData), and carries
 * the page's navigation requests (file detail, other screens) to its fragment, each handled once.
 */
abstract class BaseRecentFragmentVM : ViewModel() {

    interface LoadCallback {
        fun onDataLoad()
    }

    var pageName = ""

    val dataListLiveData = MutableLiveData<MutableList<FileGroup>>(ArrayList())
    val isLoadingLiveData = MutableLiveData(false)
    val hasMoreLiveData = MutableLiveData(false)
    val isDataEmptyLiveData = MutableLiveData<Boolean>()

    /** True once a load has finished, so an empty list then means there is nothing to show. */
    var loadingDataFinish = false

    val detailNavigatorLiveData = MutableLiveData<Pair<Int, Bundle>?>()
    val directionsNavigatorLiveData = MutableLiveData<Pair<Int, NavDirections>?>()
    private var navigateKey = 0
    private var consumedKey = 0

    private var loading = false
    private var loadJob: Job? = null

    /** Groups of the page starting at offset (groups already loaded), at most count of them. */
    abstract fun onLoadData(offset: Long, desc: Boolean, count: Int): List<FileGroup>

    /** Loads the first page again, replacing the list. */
    fun loadData(isFirstLoad: Boolean, callback: LoadCallback? = null, isRefresh: Boolean = false) {
        load(0, callback)
    }

    /** Appends the next page. */
    fun loadMore() {
        if (hasMoreLiveData.value == true) {
            load(dataListLiveData.value?.size ?: 0, null)
        }
    }

    private fun load(offset: Int, callback: LoadCallback?) {
        if (loading && offset != 0) return
        loadJob?.cancel()
        loading = true
        isLoadingLiveData.value = true
        loadJob = viewModelScope.launch {
            val groups = try {
                withContext(Dispatchers.IO) { onLoadData(offset.toLong(), true, PAGE_SIZE) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                loading = false
                isLoadingLiveData.value = false
                callback?.onDataLoad()
                return@launch
            }
            val list = if (offset == 0) ArrayList() else ArrayList(dataListLiveData.value ?: emptyList())
            groups.filterTo(list) { it !in list }
            loading = false
            loadingDataFinish = true
            hasMoreLiveData.value = groups.size >= PAGE_SIZE
            dataListLiveData.value = list
            isLoadingLiveData.value = false
            callback?.onDataLoad()
        }
    }

    fun navigateToDetail(bundle: Bundle) {
        detailNavigatorLiveData.value = Pair(++navigateKey, bundle)
    }

    fun navigate(directions: NavDirections) {
        directionsNavigatorLiveData.value = Pair(++navigateKey, directions)
    }

    /** True the first time a request's key is handed in, so a replayed request does nothing. */
    fun consumeNavigate(key: Int): Boolean {
        if (key <= consumedKey) return false
        consumedKey = key
        return true
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
