/*
 * search stores the keyword in lastKeyword and reads the storage roots and kind titles on the
 * calling thread, then walks the roots on Dispatchers.IO. find puts each matching file into one of
 * five lists by MIME type, in KINDS order. It returns one header for each non-empty list, with the
 * kind index as its id, and SearchAdapter uses that id to pick the kind's icon. A result reaches
 * searchLiveData only if no later search has changed lastKeyword in the meantime.
 */
package com.elvino.transfer.search.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.FileTypeChecker
import app.util.StorageUtil
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import app.files.model.LocalFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Searches the storage for files whose names contain a keyword (any case), skipping hidden
 * folders. The matches come back grouped by kind (images, videos, music, apps, documents), one
 * header per kind that has any, each newest first.
 */
class SearchViewModel : ViewModel() {
    val searchLiveData = SafeMutableLiveData<List<HeaderMainModel<BaseFile>>>()
    val isFirst = MutableLiveData(true)
    val currentKeyword = MutableLiveData<String?>()
    /** The keyword of the latest search; only its result is shown. */
    val lastKeyword = MutableLiveData<String?>()
    val handler = Handler(Looper.getMainLooper())

    fun search(context: Context, keyword: String) {
        lastKeyword.value = keyword
        // distinctBy on the absolute path stops a root that is listed twice from being walked
        // twice, which would count its files twice.
        val roots = StorageUtil.listStorageRoots(context).distinctBy { it.absolutePath }
        val titles = KINDS.map { context.getString(it) }
        viewModelScope.launch {
            // The walk uses the trimmed keyword, while lastKeyword and the check below use the
            // keyword as given.
            val result = withContext(Dispatchers.IO) { find(roots, keyword.trim(), titles) }
            // A slower earlier search that finishes after a newer one has started is dropped here;
            // for example, "ab" finishing after "abc" began.
            if (lastKeyword.value == keyword) {
                searchLiveData.value = result
            }
        }
    }

    private fun find(roots: List<File>, keyword: String, titles: List<String>): List<HeaderMainModel<BaseFile>> {
        val groups = List(KINDS.size) { ArrayList<MediaFile>() }
        for (root in roots) {
            // onEnter stops the walk from entering directories whose names start with a dot,
            // except the root itself; files with such names are still matched.
            root.walkTopDown().onEnter { it == root || !it.name.startsWith(".") }
                .filter { it.isFile && it.name.contains(keyword, ignoreCase = true) }
                .forEach { file ->
                    val mimeType = FileTypeChecker.getMimeType(file.path)
                    // The checks run in order, and a MIME type that matches none of them falls to
                    // kind 4, the documents group.
                    val (kind, item) = when {
                        FileTypeChecker.isImage(mimeType) -> 0 to PhotoFile(file.path)
                        FileTypeChecker.isVideo(mimeType) -> 1 to VideoFile(file.path)
                        FileTypeChecker.isAudio(mimeType) -> 2 to AudioFile(file.path)
                        FileTypeChecker.isApk(mimeType) -> 3 to ApkFile(file.path)
                        else -> 4 to LocalFile(null, file.path)
                    }
                    item.mimeType = mimeType
                    item.size = file.length()
                    item.modifyDate = file.lastModified()
                    groups[kind].add(item)
                }
        }
        // mapIndexedNotNull keeps each list's index as its kind, so ids stay 0 to 4 even when some
        // kinds are skipped; each list is sorted newest first by modification time.
        return groups.mapIndexedNotNull { kind, files ->
            if (files.isEmpty()) null
            else HeaderMainModel<BaseFile>(kind.toLong(), titles[kind], files.size, childList = files.sortedByDescending { it.modifyDate })
        }
    }

    companion object {
        private val KINDS = listOf(R.string.category_image, R.string.category_video, R.string.category_music,
            R.string.category_app, R.string.category_docs)
    }
}
