/*
 * Finds WhatsApp status images and videos under each storage root's "WhatsApp/Media/.Statuses/"
 * folder, drops those already copied into the app's "WhatsApp/Status Saver" folder by matching
 * file names, and returns the rest newest first. Chosen statuses are copied into that folder,
 * stamped with the current time and passed to the media scanner. For the base class's paged
 * loading, loadDataList stores fileType and onLoadData reads it to decide which file categories
 * MediaFileScanner gathers into sorted FileGroups. whatsAppFileReader turns status files into
 * MediaFile objects and lists the saved copies.
 */
package com.elvino.transfer.whatsapp.viewmodel

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Environment
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import app.common.FileTypeChecker
import app.media.scan3.FileGroupComparator
import app.media.scan3.MediaFileLoader
import app.media.scan3.MediaFileScanner
import app.util.AppHelper
import app.client.core.util.file.MediaFileFactory
import app.util.ResourceUtils
import app.util.StorageUtil
import app.player.media.util.MediaUtilsKt.copyFile
import app.player.media.util.MediaUtilsKt.getFileExtension
import app.player.media.util.MediaUtilsKt.isNull
import app.player.media.util.MediaUtilsKt.showShortToast as showToastText
import com.dorverel.share.transfer.R
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class WhatsAppViewModel : BaseRecentFragmentVM() {
    /**
     * Private and never reassigned in this class, so the !! dereferences below only throw if it is
     * set to null here.
     */
    private var whatsAppFileReader: MediaFileScanner? = MediaFileScanner()
    var downloadMediaFile: MutableLiveData<ArrayList<MediaFile>> =
        MutableLiveData<ArrayList<MediaFile>>().apply { value = ArrayList() }
    var refreshList: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    var isEditable: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    var switchEditMode: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    var reloadData: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    var lastDataList: MutableLiveData<ArrayList<Any>> = MutableLiveData()
    /**
     * 加载那种格式的文件
     */
    var fileType: Int = ALL

    init {
        // Starts with an empty list so readers of value don't get null before the first load.
        lastDataList.value = ArrayList<Any>()
    }

    companion object {
        /**
         * Matches no branch in onLoadData, so it selects the fallback that loads categories 0 to 3
         * and 4 together.
         */
        const val ALL = -1
    }

    /**
     * 仅用指定批量保存
     */
    suspend fun batchSaveMediaToDownLoadPath(context: Context, list: List<MediaFile>?) {
        // Runs on the IO dispatcher; a null list does nothing, and each item is saved in turn.
        // saveMediaToDownLoadPath catches its own exceptions, so one failed copy does not stop the
        // rest.
        withContext(Dispatchers.IO) {
            if (list != null) {
                for (item in list) {
                    saveMediaToDownLoadPath(context, item)
                }
            }
        }
    }

    /**
     * Builds the same folder as getWhatsAppSaveRootPath and keeps the source file name unchanged;
     * getWhatsAppCaches relies on that name to tell saved statuses apart.
     */
    private fun getSavedFilePath(file: MediaFile): String {
        val dir = File(AppHelper.getSavePath())
        val saveDir = File(dir.absolutePath + File.separator + "WhatsApp/Status Saver")
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        return saveDir.absolutePath + File.separator + file.name
    }

    /**
     * 获取whats status 目录中文件
     */
    private fun getStatusDirFiles(parent: File, filter: FileFilter): List<MediaFile> {
        val result: MutableList<MediaFile> = ArrayList()
        if (parent.isDirectory && parent.exists()) {
            // listFiles returns null on an I/O error, and the filter keeps only image and video
            // files, so a folder of other files yields an empty list.
            val files = parent.listFiles(filter)
            if (files != null && files.isNotEmpty()) {
                for (file in files) {
                    result.add(whatsAppFileReader!!.toMediaFile(file))
                }
            }
        }
        return result
    }

    /**
     * 根据文件最后修改时间生成保存到（WhatsApp/Status Saver）下的文件名称
     */
    private fun getStatusSavedFileName(file: MediaFile): String {
        val sdf = SimpleDateFormat("yyyyMMddhhmmss")
        val systemFile = File(file.path)
        // lastModified returns 0 when the file is missing, so the name is then built from the
        // epoch time.
        val modify = systemFile.lastModified()
        return StringBuilder("Whatsapp_").append(sdf.format(Date(modify)))
                .append(getFileExtension(file.path)).toString()
    }

    /**
     * FILE_TYPE 1 returns the copies already saved; any other value, including the default 0,
     * returns statuses not yet saved.
     */
    suspend fun getWhatsAppDynamicData(context:Context,FILE_TYPE: Int=0): List<MediaFile> = withContext(Dispatchers.IO){
        return@withContext if(FILE_TYPE==1){
            whatsAppFileReader!!.listStatusSaverFiles(context)
        }else{
            getWhatsAppCaches(context)
        }
    }

    /**
     * 获取尚未保存的WhatsApp状态文件，按修改时间倒序排列
     */
    fun getWhatsAppCaches(context: Context): List<MediaFile> {
        val fileList: MutableList<MediaFile> = ArrayList()
        val rootExtStorage = Environment.getExternalStorageDirectory()
        val extMainStoragePath = rootExtStorage.absolutePath
        // The main storage root is scanned first, and its path is kept to skip it in the
        // outer-storage loop.
        val mainStoragePath = File(extMainStoragePath + File.separator + "WhatsApp/Media/.Statuses/")
        val isMainSaved: List<MediaFile> = getStatusDirFiles(mainStoragePath, StatusFileFilter)
        if (isMainSaved.isNotEmpty()) {
            fileList.addAll(isMainSaved)
        }

        if (StorageUtil.hasOuterStorage(context)) {
            val extStoragePaths = StorageUtil.listStorageRoots(context)
            // Outer roots are scanned only when at least two are listed; the main root is skipped
            // so its statuses are not added twice.
            if (extStoragePaths.size >= 2) {
                for (extStorage in extStoragePaths) {
                    if (isNull(extStorage)) {
                        continue
                    }
                    val rootPath = extStorage.path
                    if (rootPath == extMainStoragePath) {
                        continue
                    }
                    val path = File(extStorage.absolutePath + File.separator + "WhatsApp/Media/.Statuses/")
                    val files: List<MediaFile> = getStatusDirFiles(path, StatusFileFilter)
                    if (files.isNotEmpty()) {
                        fileList.addAll(files)
                    }
                }
            }
        }
        // A status counts as saved when any saved file has the same name. For example, statuses
        // a.jpg and b.mp4 against saved a.jpg leave only b.mp4. Each status is compared with every
        // saved file.
        val savedArray: List<MediaFile> = whatsAppFileReader!!.listStatusSaverFiles(context)
        val unSaved: MutableList<MediaFile> = ArrayList()
        for (statusFile in fileList) {
            var tempFile: MediaFile? = null
            for (savedFile in savedArray) {
                // A saved copy keeps the status's file name. A statusFile whose name is null throws.
                if (savedFile.name == statusFile.name!!) {
                    tempFile = savedFile
                    break
                }
            }
            if (isNull(tempFile)) {
                unSaved.add(statusFile)
            }
        }
        // Sorting is skipped for zero or one items, since the order cannot change.
        if (unSaved.size > 1) {
            unSaved.sortWith(ModifyDateComparator())
        }
        return unSaved
    }

    /**
     * 获取WhatsApp本应用保存状态文件所在根路径
     */
    fun getWhatsAppSaveRootPath(): String {
        // Same folder as getSavedFilePath, returned with a trailing separator so a file name can
        // be appended directly.
        val dir = File(AppHelper.getSavePath())
        val saveDir = File(dir.absolutePath + File.separator + "WhatsApp/Status Saver")
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        return saveDir.absolutePath + File.separator
    }

    fun loadDataList(
        fileType: Int,
        loadMore: Boolean = false,
        callback: BaseRecentFragmentVM.LoadCallback? = null,
    ) {
        // Stored before loadData so that onLoadData reads the chosen type.
        this@WhatsAppViewModel.fileType = fileType
        loadData(loadMore,callback)
    }


    override fun onLoadData(timeStamp: Long, isRefresh: Boolean, loadPage: Int): List<FileGroup> {
        val properties = MediaFileScanner()
        val context:Context = ResourceUtils.getContext()
        // Read once into a local so the branch chosen cannot change partway through the scan if
        // the field is reassigned.
        val fileType = fileType
        val list = ArrayList<FileGroup>()
        val groupMap: HashMap<String, FileGroup> = HashMap()
        val mediaFileLoader = MediaFileLoader(context)
        val rootExtStorage = Environment.getExternalStorageDirectory()
        val extMainStoragePath = rootExtStorage.absolutePath
        val sdCards = properties.listOuterSdCards(context)
        // 0 and 1 collect one category each and 4 loads WhatsApp files; any other value, such as
        // ALL, runs categories 0, 1, 2 and 3 and then 4. Every call adds to the same list and
        // groupMap.
        if (fileType == 0) {
            properties.collectGroupedFiles(
                0,
                list,
                mediaFileLoader,
                extMainStoragePath,
                sdCards,
                groupMap
            )
        } else if (fileType == 1) {
            properties.collectGroupedFiles(
                1,
                list,
                mediaFileLoader,
                extMainStoragePath,
                sdCards,
                groupMap
            )
        } else if (fileType == 4) {
            properties.loadWhatsAppFiles(
                4,
                list,
                groupMap,
                extMainStoragePath,
                sdCards
            )
        } else {
            properties.collectGroupedFiles(
                0,
                list,
                mediaFileLoader,
                extMainStoragePath,
                sdCards,
                groupMap
            )

            properties.collectGroupedFiles(
                1,
                list,
                mediaFileLoader,
                extMainStoragePath,
                sdCards,
                groupMap
            )

            properties.collectGroupedFiles(
                2,
                list,
                mediaFileLoader,
                extMainStoragePath,
                sdCards,
                groupMap
            )
            properties.collectGroupedFiles(
                3,
                list,
                mediaFileLoader,
                extMainStoragePath,
                sdCards,
                groupMap
            )
            properties.loadWhatsAppFiles(
                4,
                list,
                groupMap,
                extMainStoragePath,
                sdCards
            )
        }
        // 进行排序
        if (list.size > 1) list.sortWith(FileGroupComparator())
        return list
    }


    /**
     * 打开 whatsapp
     */
    fun openWhatsApp(context: Context) {
        // Launches WhatsApp's launch intent when the package is installed; otherwise it shows the
        // not-installed toast.
        if (MediaFileFactory.isAppInstalled(context, "com.whatsapp")) {
            val whatsappIntent: Intent? =
                context.packageManager.getLaunchIntentForPackage("com.whatsapp")
            context.startActivity(whatsappIntent)
        } else {
            showToastText(context,ResourceUtils.getString(R.string.un_install_whatsapp))
        }
    }



    /**
     * 恢复初始状态
     */
    fun releaseDataList() {
        // Clears the list held by the base class's LiveData in place without setting a new value,
        // so observers are not notified of the change.
        dataListLiveData.value?.clear()
    }

    fun resetFileTypeAll(){
        // Resets to ALL so the next onLoadData without loadDataList loads every category.
        fileType= ALL
        releaseDataList()
    }

    /**
     * 仅用指定路径保存
     */
    fun saveMediaToDownLoadPath(context: Context, mediaFile: MediaFile) {
        try {
            // Copies the file, then sets the copy's modified time to now rather than the status's
            // time, then has the media scanner index it under the source MIME type. Any exception
            // is printed and swallowed, so the caller gets no sign of failure.
            val savePath = getSavedFilePath(mediaFile)
            val originFile = File(mediaFile.path)
            val destFile = File(savePath)
            copyFile( originFile,destFile, false)
            destFile.setLastModified(System.currentTimeMillis())
            MediaScannerConnection.scanFile(context, arrayOf(savePath), arrayOf(mediaFile.mimeType), null)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 按修改时间倒序排列
    class ModifyDateComparator<T> : Comparator<T> {
        /**
         * Arguments are swapped to sort in descending order: dates 200 and 100 put 200 first.
         * compareValues treats null as smallest, so null dates sort last. Any element that is not
         * a MediaFile throws ClassCastException.
         */
        override fun compare(t: T, t1: T): Int {
            return compareValues((t1 as MediaFile).modifyDate, (t as MediaFile).modifyDate)
        }
    }

    /**
     * 按文件类型过滤状态文件
     */
    private object StatusFileFilter : FileFilter {
        /**
         * The MIME type comes from the path, so the result depends on the file name rather than
         * the file's content.
         */
        override fun accept(file: File): Boolean {
            val type = FileTypeChecker.getMimeType(file.absolutePath)
            return FileTypeChecker.isImage(type) || FileTypeChecker.isVideo(type)
        }
    }

    fun test(){
        // Logs how many statuses are unsaved and how many saved copies exist.
        val statuses = getWhatsAppCaches(ResourceUtils.getContext())
        val savers= whatsAppFileReader!!.listStatusSaverFiles(ResourceUtils.getContext())
        AppHelper.logVerbose("jdoe", statuses.size.toString() +"")
        AppHelper.logVerbose("jdoe",savers.size.toString() +"")
    }

}
