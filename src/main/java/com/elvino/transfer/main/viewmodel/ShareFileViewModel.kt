/*
 * Turns files shared into the app through send intents into a list of BaseFile items that
 * observers receive through LiveData. handleShareFileIntent starts a coroutine that picks the
 * single or multiple handler by intent action. The handler resolves each stream URI to a path on
 * the IO dispatcher, keeps only existing, non-empty files, clears the shared list and hands the
 * paths to the media scanner. The scanner callbacks add each result to the synchronized list, skip
 * entries it already contains, set the companion flag isHandleShareFile and post a copy of the
 * list. release clears both the LiveData value and the list.
 */
package com.elvino.transfer.main.viewmodel

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorverel.share.transfer.R
import com.elvino.transfer.model.BaseFile
import e.b.a.b.sharefile.getFile
import e.b.a.b.sharefile.resolvePath
import app.util.AppHelper
import app.util.DisplayUtils
import app.util.ResourceUtils
import app.files.model.LocalFile
import app.player.media.util.showShortToastRes
import e.a.a.a.a.c.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.ArrayList
import java.util.Collections

class ShareFileViewModel : ViewModel() {

    companion object {
        const val TAG = "ShareFileViewModel"

        @JvmStatic
        var isHandleShareFile = false

        @JvmStatic
        fun resetHandleShareFile() {
            isHandleShareFile = false
        }

        /**
         * 获取分享来自哪个 APP(google vending com.android.vending,快手 com.smile.gifmaker,...)
         */
        @JvmStatic
        fun getSharePackageName(activity: Activity, shareUri: Uri?): String {
            val sharePackageName: String
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                sharePackageName = when (shareUri) {
                    null -> ""
                    else -> shareUri.authority ?: ""
                }
                AppHelper.logDebug(TAG, "== LOLLIPOP - sharePackageName:$sharePackageName")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                sharePackageName =
                    when (val callingActivityUri = DisplayUtils.getDisplayUri(activity)) {
                        null -> ""
                        else -> {
                            callingActivityUri.authority ?: ""
                        }
                    }
                AppHelper.logDebug(TAG, ">= LOLLIPOP_MR1 - sharePackageName:$sharePackageName")
            } else {
                sharePackageName = ""
            }
            return sharePackageName
        }
    }

    // shareFileList
    val shareBaseFileList: MutableList<BaseFile> = Collections.synchronizedList(ArrayList<BaseFile>())
    /**
     * Each publish sends a fresh ArrayList copy of shareBaseFileList, so observers never hold the
     * list that the scan callbacks keep changing; release sets it to null.
     */
    val shareBaseFileListLiveData = MutableLiveData<ArrayList<BaseFile>>()

    private val contentUriList = arrayListOf<Uri>()
    private val fileUriList = arrayListOf<Uri>()

    /**
     * Scans one path and publishes after its single callback; postValue is used because it may be
     * called from any thread, and the callback is not tied to the calling coroutine.
     */
    private fun scanFileToPath(path: String) {
        MediaScannerConnection.scanFile(
            ResourceUtils.getAppContext(),
            arrayOf(path), null
        ) { newPath: String?, newUri: Uri? ->
            AppHelper.logDebug(
                TAG,
                "path:$newPath ,newUri:$newUri ,thread:${Thread.currentThread().name}"
            )

            when (newUri) {
                null -> {
                    // Without a media URI the original path, not the one the scanner reported,
                    // becomes a LocalFile; this branch always publishes, while the other publishes
                    // only when getFile returns a file.
                    val file = LocalFile(null, path)
                    if (!shareBaseFileList.contains(file)) {
                        shareBaseFileList.add(file)
                    }
                    isHandleShareFile = true
                    shareBaseFileListLiveData.postValue(ArrayList(shareBaseFileList))
                }
                else -> {
                    val file = getFile(newUri)
                    file?.let {
                        if (!shareBaseFileList.contains(it)) {
                            shareBaseFileList.add(it)
                        }
                        isHandleShareFile = true
                        shareBaseFileListLiveData.postValue(ArrayList(shareBaseFileList))
                    }
                }
            }

        }
    }

    private fun scanFileToPathList(pathList: ArrayList<String>) {
        // Counts callbacks so the list is posted once, after the last one; with three paths, the
        // first two callbacks only add files and the third posts the list.
        var scannedCount = 0
        MediaScannerConnection.scanFile(
            ResourceUtils.getAppContext(),
            pathList.toTypedArray(), null
        ) { newPath: String?, newUri: Uri? ->
            scannedCount++
            AppHelper.logDebug(
                TAG,
                "path:$newPath ,newUri:$newUri ,thread:${Thread.currentThread().name}"
            )

            when (newUri) {
                null -> {
                    if (!newPath.isNullOrBlank()) {
                        val file = LocalFile(null, newPath)
                        if (!shareBaseFileList.contains(file)) {
                            shareBaseFileList.add(file)
                        }
                    }
                }
                else -> {
                    val file = getFile(newUri)
                    file?.let {
                        if (!shareBaseFileList.contains(it)) {
                            shareBaseFileList.add(it)
                        }
                    }
                }
            }

            // 全部扫描完后,再发布
            if (scannedCount == pathList.size) {
                // An empty list after all callbacks means no path became a file: a toast is shown,
                // the flag is left as it was, and the empty list is still posted so observers
                // learn the outcome.
                if (shareBaseFileList.isEmpty()) {
                    ResourceUtils.getAppContext()
                        .showShortToastRes(R.string.no_permission_please_share_on_share)
                } else {
                    isHandleShareFile = true
                }

                shareBaseFileListLiveData.postValue(ArrayList(shareBaseFileList))
            }
        }
    }

    /**
     * Handles ACTION_SEND: the single EXTRA_STREAM value is used only if it is a Uri that resolves
     * to a non-blank path; a blank path ends the call silently, while a missing or zero-length
     * file shows a toast.
     */
    suspend fun handleActionSend(intent: Intent) {
        withContext(Dispatchers.IO) {
            val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)
            if (uri is Uri) {
                AppHelper.logDebug(TAG, "ACTION_SEND, uri:$uri")
                val realPath = uri.resolvePath()
                AppHelper.logDebug(TAG, "ACTION_SEND, realPath:$realPath")

                if (realPath.isNotBlank()) {
                    val file = File(realPath)
                    AppHelper.logDebug(
                        TAG, "ACTION_SEND, " +
                        "file: exists:${file.exists()} ,size:${file.length()}"
                    )
                    // Only existing files with at least one byte are scanned; the list is cleared
                    // just before, so a new share replaces earlier results instead of adding to
                    // them.
                    if (file.exists() && file.length() > 0) {
                        // 初始化share数据
                        shareBaseFileList.clear()

                        scanFileToPath(realPath)

                        // With the stream extra removed, handling the same intent again finds no
                        // Uri and does nothing, so the file is not scanned twice.
                        intent.removeExtra(Intent.EXTRA_STREAM)
                    }
                    // 文件不存在按提示
                    else {
                        ToastUtils.showStringRes(R.string.file_does_not_exist)
                    }
                }
            }
        }
    }

    /**
     * Handles ACTION_SEND_MULTIPLE by sorting each resolved path into scannable files and missing
     * or empty ones; non-Uri items and blank paths are dropped without notice.
     */
    suspend fun handleActionSendMultiple(intent: Intent) {
        withContext(Dispatchers.IO) {
            val urlList = intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)
            if (urlList != null && urlList.isNotEmpty()) {
                contentUriList.clear()
                fileUriList.clear()

                val pathList = arrayListOf<String>()
                val unableFileList = arrayListOf<String>()
                for (item in urlList) {
                    if (item is Uri) {
                        AppHelper.logDebug(TAG, "ACTION_SEND_MULTIPLE ,uri:$item")

                        val realPath = item.resolvePath()
                        AppHelper.logDebug(TAG, "ACTION_SEND_MULTIPLE, realPath:$realPath")

                        if (realPath.isNotBlank()) {
                            val file = File(realPath)
                            AppHelper.logDebug(
                                TAG, "ACTION_SEND, " +
                                    "file: exists:${file.exists()} ,size:${file.length()}"
                            )
                            if (file.exists() && file.length() > 0) {
                                pathList.add(realPath)
                            } else {
                                unableFileList.add(realPath)
                            }
                        }
                    }
                }

                // One toast covers all missing files, however many there are, and it does not stop
                // the valid paths from being scanned.
                if (unableFileList.isNotEmpty()) {
                    ToastUtils.showStringRes(R.string.file_does_not_exist)
                }

                // If no path qualifies, neither the list nor the intent is changed.
                if (pathList.isNotEmpty()) {
                    // 初始化share数据
                    shareBaseFileList.clear()

                    scanFileToPathList(pathList)

                    intent.removeExtra(Intent.EXTRA_STREAM)
                }
            }
        }
    }

    fun handleShareFileIntent(intent: Intent?) {
        intent?.let {
            // The handlers switch to Dispatchers.IO themselves, so launching in viewModelScope
            // keeps path resolving off the main thread and ties it to the ViewModel's lifetime;
            // actions other than the two send actions are ignored.
            viewModelScope.launch {
                when (intent.action) {
                    Intent.ACTION_SEND_MULTIPLE -> handleActionSendMultiple(intent)
                    Intent.ACTION_SEND -> handleActionSend(intent)
                    else -> {
                    }
                }
            }
        }
    }

    fun release() {
        // setValue is used here, so release has to be called on the main thread.
        shareBaseFileListLiveData.value = null
        shareBaseFileList.clear()
    }

}
