/*
 * Backs a folder browser that lists one folder at a time through a type filter and keeps a stack
 * of visited folders for navigating back. initData builds the filter and opens either the last
 * remembered folder or a starting root through forword. forword first checks write access with
 * requestPermission, then pushes the folder onto historyTrack and relists it. back pops entries
 * and relists the new top. Both publish through the same events, and they share historyTrack,
 * dataList, fileFilter and the forwording flag.
 */
package com.elvino.transfer.explorer

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.lib.mvvm.vm.AndroidViewModel
import com.dorverel.share.transfer.R
import core.common.util.history.HistoryEntry
import app.common.FileTypeChecker as FileNameUtils
import app.util.StorageUtil
import core.file.model.item.BaseFileItem
import core.file.model.item.ExternalFolder
import core.file.model.item.RootFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileFilter
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.Locale

class ExplorerVM(context: Context) : AndroidViewModel(context) {
    companion object {
        const val ONLY_FOLDER = "_only_folder"
        const val TITLE = "_title"
        const val ITEM_CHANGED = "_item_change"
        const val EVENT_CLICK = "_event_click"
        const val LIST_DATA = "_list_data"
        const val CLEAR_SELECT = "clear_select"
        const val TRACK_DATA = "_track_data"
        const val IS_ROOT = "_is_root"
        const val HAS_FILE = "_has_file"
        const val FOLDER_NAME = "_folder_name"
        const val REQUEST_PERMISSION = "_request_permission"
    }

    /**
     * The last entry is always the folder on screen, and back never pops the only remaining entry.
     */
    val historyTrack = LinkedList<HistoryEntry>()
    /**
     * The same list instance is cleared, refilled and published on every navigation, so observers
     * hold a reference that changes under them.
     */
    val dataList = ArrayList<BaseFileItem>()
    var currentType: Int = 1
    var fileFilter: FileFilter? = null
    var isFirst = MutableLiveData<Boolean>().apply { value = true }
    var extRootPath: String? = null
    /**
     * Set only while requestPermission runs its storage check, so forword calls made during that
     * time are dropped.
     */
    private var forwording: Boolean = false



    /**
     * Type 0 accepts every valid entry; 1 accepts images and videos, 2 images, 3 videos, 4 audio
     * and 5 APKs; any other type accepts files matching none of those. Every type accepts
     * directories that pass isInvalidFile, so the user can always navigate deeper.
     */
    class FileTypeFilter(
        private val type: Int,
        private val vm: ExplorerVM
    ) : FileFilter {
        override fun accept(pathName: File): Boolean {
            when (type) {
                0 -> {
                    return if (vm.isInvalidFile(pathName)) false else true
                }
                1 -> {
                    if (!vm.isInvalidFile(pathName)) {
                        if (pathName.isDirectory) {
                            return true
                        } else {
                            val fileType = FileNameUtils.getMimeType(pathName.name)
                            if (FileNameUtils.isImage(fileType) || FileNameUtils.isVideo(fileType)) {
                                return true
                            }
                        }
                    }
                }
                2 -> {
                    if (!vm.isInvalidFile(pathName)) {
                        if (pathName.isDirectory) {
                            return true
                        } else {
                            val fileType = FileNameUtils.getMimeType(pathName.name)
                            if (FileNameUtils.isImage(fileType)) {
                                return true
                            }
                        }
                    }
                }
                3 -> {
                    if (!vm.isInvalidFile(pathName)) {
                        if (pathName.isDirectory) {
                            return true
                        } else {
                            val fileType = FileNameUtils.getMimeType(pathName.name)
                            if (FileNameUtils.isVideo(fileType)) {
                                return true
                            }
                        }
                    }
                }
                4 -> {
                    if (!vm.isInvalidFile(pathName)) {
                        if (pathName.isDirectory) {
                            return true
                        } else {
                            val fileType = FileNameUtils.getMimeType(pathName.name)
                            if (FileNameUtils.isAudio(fileType)) {
                                return true
                            }
                        }
                    }
                }
                5 -> {
                    if (!vm.isInvalidFile(pathName)) {
                        if (pathName.isDirectory) {
                            return true
                        } else {
                            val fileType = FileNameUtils.getMimeType(pathName.name)
                            if (FileNameUtils.isApk(fileType)) {
                                return true
                            }
                        }
                    }
                }
                else -> {
                    // The catch-all type is the complement of types 2 to 5: for example, a PDF
                    // passes here but an MP3 does not.
                    if (vm.isInvalidFile(pathName)) return false
                    if (pathName.isDirectory)
                        return true
                    val fileType = FileNameUtils.getMimeType(pathName.name)
                    // files of none of the known types
                    if (!FileNameUtils.isImage(fileType)
                        && !FileNameUtils.isVideo(fileType)
                        && !FileNameUtils.isAudio(fileType)
                        && !FileNameUtils.isApk(fileType)
                    ) {
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Records the type in currentType as a side effect, and maps any value outside 0 to 5 onto the
     * catch-all filter 6.
     */
    private fun createFileFilterForType(type: Int): FileFilter {
        currentType = type
        return when (type) {
            0 -> {
                FileTypeFilter(0, this)
            }
            1 -> {
                FileTypeFilter(1, this)
            }
            2 -> {
                FileTypeFilter(2, this)
            }
            3 -> {
                FileTypeFilter(3, this)
            }
            4 -> {
                FileTypeFilter(4, this)
            }
            5 -> {
                FileTypeFilter(5, this)
            }
            else -> {
                FileTypeFilter(6, this)
            }

        }
    }

    /**
     * Hides dot-prefixed names and the two suffixes checked below, for files and folders alike.
     */
    fun isInvalidFile(pathName: File): Boolean {
        if (pathName.name.startsWith(".")) return true

        if (pathName.name.endsWith(".vm")) {
            return true
        }
        // This needs its own check because a name such as "a.vm.au" ends in ".au", not ".vm".
        if (pathName.name.endsWith(".vm.au")) {
            return true
        }
        return false
    }


    /**
     * Without an entry, this pops one level unless only the root is left, and in that case it just
     * relists the root. With an entry, it pops until that entry is on top, and it returns false if
     * the entry is already on top. It returns false when the history is empty and true after
     * relisting.
     */
    fun back(entry: HistoryEntry? = null): Boolean {
        if (entry == null) {
            if (historyTrack.size > 1) {
                historyTrack.pollLast()
            }
        } else {
            if (historyTrack.last == entry) {
                return false
            }
            while (historyTrack.last != entry) {
                if (historyTrack.pollLast() == null) {
                    throw IllegalStateException("back track $entry not in history")
                }
            }
        }
        if (historyTrack.isEmpty()) return false
        dataList.clear()
        val itr = historyTrack.last
        val folders = ArrayList<BaseFileItem>()
        val files = ArrayList<BaseFileItem>()
        for (item in itr.file.listFiles(fileFilter)) {
            if (item.isFolder()) {
                folders.add(item)
            } else {
                files.add(item)
            }
        }

        // Folders and files are sorted by the items' own ordering here, while forword sorts by
        // lowercased name, so the two paths can order the same folder differently.
        folders.sort()
        dataList.addAll(folders)
        files.sort()
        dataList.addAll(files)
        // ONLY_FOLDER is true when the folder holds no files that pass the filter, even if it has
        // subfolders.
        fireEvent(ONLY_FOLDER, files.isEmpty())
        fireEvent(IS_ROOT, itr.file is RootFolder)
        fireEvent(HAS_FILE, dataList.isNotEmpty())
        setBindingValue(LIST_DATA, dataList)
        setBindingValue(TRACK_DATA, historyTrack)

        return true
    }

    /**
     * Ignored for files and while a permission check is in progress. The listing runs in a
     * coroutine, so the data events fire after this call returns.
     */
    fun forword(file: BaseFileItem) {
        if (forwording) return
        if (!file.isFolder()) return
        viewModelScope.launch {
            // When write access is missing, REQUEST_PERMISSION has already been fired, and the
            // folder is not entered or recorded.
            if (requestPermission(file)) return@launch
            // The identity check stops the same object from being pushed twice when initData
            // reopens the top entry. A different object for the same path would still be pushed.
            if (historyTrack.peekLast()?.file !== file) historyTrack.add(HistoryEntry(file))
            dataList.clear()
            // partition puts folders in first and files in second. For example, children [b.txt,
            // Music, a.jpg] give folders [Music] and files [a.jpg, b.txt], which are listed in
            // that order.
            val folders = file.listFiles(fileFilter).partition {
                it.isFolder()
            }
            dataList.addAll(folders.first.sortedBy { it.name().lowercase(Locale.ENGLISH) })
            dataList.addAll(folders.second.sortedBy { it.name().lowercase(Locale.ENGLISH) })
            fireEvent(ONLY_FOLDER, folders.second.isEmpty())
            fireEvent(IS_ROOT, file is RootFolder)
            fireEvent(HAS_FILE, !dataList.isEmpty())
            setBindingValue(LIST_DATA, dataList)
            setBindingValue(TRACK_DATA, historyTrack)
        }
    }

    /**
     * Returns null rather than throwing on an empty history, unlike historyTrack.last.
     */
    fun getLastTrack() = if (historyTrack.isNotEmpty()) {
        historyTrack.last
    } else {
        null
    }

    /**
     * Any click event except the select menu action navigates up one level. The value must be an
     * Int view id, or the cast fails.
     */
    override fun onViewEvent(event: String, value: Any) {
        super.onViewEvent(event, value)
        if (event == EVENT_CLICK) {
            if ((value as Int) != R.id.action_menu_select) back()
        }
    }

    /**
     * Replaces the filter every time it is called, so changing the type re-filters the current
     * folder without resetting the history.
     */
    fun initData(type: Int) {
        if (isFirst.value == true) {
            isFirst.value = false
        }
        viewModelScope.launch {
            fileFilter = createFileFilterForType(type)
            dataList.clear()
            if (historyTrack.isNotEmpty()) {
                // The last entry is kept here. forword does not add it again when it is already
                // last, so reopening does not record the same folder twice.
                val target = historyTrack.last
                forword(target.file)
            } else {
                // With external storage present, browsing starts at a root listing. Otherwise it
                // starts directly at the primary storage directory.
                if (StorageUtil.hasExternalStorage(context)) {
                    forword(RootFolder(context))
                } else {
                    forword(ExternalFolder(context, Environment.getExternalStorageDirectory(), false))
                }

            }
        }
    }

    /**
     * Returns true only when the item is external and no write access is found, either by direct
     * file access or through a stored tree URI. In that case it fires REQUEST_PERMISSION with the
     * storage root path.
     */
    suspend fun requestPermission(item: BaseFileItem): Boolean {
        if (!item.isExternal()) return false
        forwording = true
        val result = withContext(Dispatchers.IO) {
            for (root in StorageUtil.getStorageRoots(context)) {
                // The item is matched to the first storage root whose path prefixes the item's
                // path. For example, "/storage/card/DCIM" with root "/storage/card" sets
                // extRootPath to "/storage/card".
                if (item.path().startsWith(root.path)) {
                    extRootPath = root.path
                    break
                }
            }
            extRootPath?.let {
                val destFolder = File(it)
                var root = destFolder
                if (destFolder.isDirectory) {
                    // A directory root is probed through a ".dump" file inside it, because opening
                    // a file for appending creates it and shows whether writing works.
                    root = File(destFolder, ".dump")
                }
                val bool = root.exists()
                var canWriteFileAsFile = false

                try {
                    val raf = FileOutputStream(root, true)
                    try {
                        raf.close()
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }

                    canWriteFileAsFile = root.canWrite()

                    // The probe file is deleted only if this call created it, so an existing file
                    // of that name is left in place.
                    if (!bool) root.delete()
                } catch (e: FileNotFoundException) {
                    // Leave the result as false.
                    e.printStackTrace()
                }

                if (!canWriteFileAsFile) {
                    // The fallback looks up a document tree URI stored in default preferences
                    // under the root path. It counts only if the root still holds a tree URI
                    // permission and the DocumentFile reports that it is writable.
                    val treeUriStr = PreferenceManager.getDefaultSharedPreferences(context).getString(it, null)
                    val treeUri = treeUriStr?.let { it1 -> Uri.parse(it1) }
                    canWriteFileAsFile = if (treeUri != null && StorageUtil.hasTreeUriPermission(destFolder, context)) {
                        val documentFile = DocumentFile.fromTreeUri(context, treeUri)
                        documentFile?.canWrite() ?: false
                    } else {
                        false
                    }
                }

                // true if permission required
                return@withContext !canWriteFileAsFile
            }
            // This is reached when no storage root matched and extRootPath is still null, so no
            // permission is requested.
            return@withContext false
        }
        forwording = false
        if (result) {
            fireEvent(REQUEST_PERMISSION, extRootPath)
            return true
        }
        return false
    }

    /**
     * Stores the scroll state in the current folder's entry so it can be restored when returning
     * to it. The history must not be empty, because LinkedList.last throws otherwise.
     */
    fun savePositionAndOffsetInTrack(position: Int, offset: Int) {
        val track = historyTrack.last
        track.position = position
        track.offset = offset
    }
}
