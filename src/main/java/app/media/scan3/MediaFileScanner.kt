/*
 * Finds documents, APKs, images, videos, audio and saved-status media on primary and secondary
 * storage, and buckets them into FileGroup entries, one per day and file type. loadWhatsAppFiles
 * queries MediaStore for document MIME types and extensions under the WhatsApp Documents folders,
 * adds a direct folder listing on older API levels, sorts the result and groups it.
 * collectGroupedFiles does the same grouping for a numeric file type, loading files through a
 * MediaFileLoader or DocumentScanner and, for images and videos, through listStatusSaverFiles.
 * Both grouping methods write into a caller-owned groupMap and outputGroups list. Repeated calls
 * with the same map therefore add files to existing day groups instead of creating new ones.
 */
package app.media.scan3

import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.player.media.util.MediaUtilsKt.isNotNull
import app.player.media.util.MediaUtilsKt.isNull
import app.util.AppHelper
import app.util.ResourceUtils
import app.util.StorageUtil
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import app.common.time.DateFormatter
import app.main.modules.base.support.util.LazyUtils
import app.common.FileTypeChecker
import com.elvino.transfer.model.BaseFile as BaseFileItem
import app.files.model.LocalFile
import java.io.File
import java.io.FileFilter
import java.util.Locale

/**
 * Scans local media files including WhatsApp, status saver, and documents.
 */
class MediaFileScanner {

    /**
     * Loads WhatsApp documents and groups them by modification date.
     */
    fun loadWhatsAppFiles(
        documentType: Int,
        outputGroups: ArrayList<FileGroup>,
        groupMap: HashMap<String, FileGroup>,
        sdCardRoot: String,
        outerSdCardList: List<String>
    ) {
        // Holds the MediaStore rows and then the directly listed files, so the grouping loop
        // handles both in one sorted pass.
        val fileList = ArrayList<BaseFileItem>()
        val context = ResourceUtils.getAppContext()
        val whatsAppFileList = ArrayList<LocalFile>()
        // Read only once more, to log how long the query took.
        val beginTime = System.currentTimeMillis()
        
        val documentTypes = DocumentTypes()
        // Starts from an empty array so the order is word, sheet, office, then text types. Each
        // element later becomes exactly one "mime_type = ?" placeholder and one argument, so the
        // two counts always match.
        val mimeArray: Array<String> = arrayOf<String>() +
                documentTypes.wordMimeTypes +
                documentTypes.sheetMimeTypes +
                documentTypes.officeMimeTypes +
                documentTypes.textMimeTypes
        
        val pathList = ArrayList<String>()
        
        // Add primary SD card WhatsApp documents path
        val primarySdCard = Environment.getExternalStorageDirectory()
        // The primary root comes from Environment here, not from sdCardRoot; sdCardRoot is used
        // only by the direct listing in collectDocumentsFromStorage.
        pathList.add(primarySdCard.absolutePath + File.separator + "WhatsApp/Media/WhatsApp Documents")
        
        // Add outer SD card paths
        val outerSdList = listOuterSdCards(context)
        if (outerSdList.isNotEmpty()) {
            for (path in outerSdList) {
                val file = File(path + File.separator + "WhatsApp/Media/WhatsApp Documents")
                if (file.exists()) {
                    pathList.add(file.absolutePath)
                }
            }
        }
        
        var cursor: Cursor? = null
        try {
            val queryUri = MediaStore.Files.getContentUri("external")
            val contentResolver = context.contentResolver
            
            // Build selection string for mime types and paths
            var selectionStrBuilder = java.lang.StringBuilder()
            var selectionArgs = ArrayList<String>()
            
            // Add mime type conditions
            for (i in mimeArray.indices) {
                if (i > 0) {
                    selectionStrBuilder.append(" OR ")
                }
                selectionStrBuilder.append("mime_type = ?")
            }
            
            // Add file extension patterns for formats without a standard mime type
            val additionalMimeTypes = arrayOf("%.wps", "%.mobi", "%.umd", "%.ebk", "%.chm")
            // MIME values and extension patterns go in before any path argument, because
            // positional "?" binding follows the order in which the clauses were appended.
            selectionArgs.addAll(mimeArray)
            selectionArgs.addAll(additionalMimeTypes)
            
            // Every extension clause starts with " OR ", which assumes at least one MIME clause
            // was appended before it.
            for (i in additionalMimeTypes.indices) {
                selectionStrBuilder.append(" OR ")
                selectionStrBuilder.append("_data LIKE ?")
            }
            
            // Wrapping the OR group in parentheses keeps the type conditions from binding to the
            // AND that follows.
            selectionStrBuilder.insert(0, "(")
            selectionStrBuilder.append(") AND (")
            
            // pathList always holds at least the primary folder, so the second group is never
            // empty.
            var index = 0
            for (path in pathList) {
                if (index > 0) {
                    selectionStrBuilder.append(" OR ")
                }
                selectionStrBuilder.append("_data LIKE ?")
                // The trailing % makes each LIKE a prefix match, so files in subfolders of a
                // WhatsApp Documents folder also match.
                selectionArgs.add("$path%")
                index++
            }
            selectionStrBuilder.append(")")
            
            val selectionString = selectionStrBuilder.toString()
            // The sort order carries no limit clause, so every matching row is returned,
            // newest date_modified first.
            val sortOrder = "date_modified DESC"
            
            // A null projection returns all columns. getColumnIndexOrThrow below throws if one of
            // the six names is missing, and the catch block handles that.
            cursor = contentResolver.query(
                queryUri,
                null,
                selectionString,
                selectionArgs.toTypedArray(),
                sortOrder
            )
            
            // A null cursor leaves whatsAppFileList empty, and the method still goes on to the
            // direct listing and grouping.
            if (cursor != null) {
                val idColumn = cursor.getColumnIndexOrThrow("_id")
                val mimeTypeColumn = cursor.getColumnIndexOrThrow("mime_type")
                val dataColumn = cursor.getColumnIndexOrThrow("_data")
                val sizeColumn = cursor.getColumnIndexOrThrow("_size")
                val dateModifiedColumn = cursor.getColumnIndexOrThrow("date_modified")
                val displayNameColumn = cursor.getColumnIndexOrThrow("_display_name")
                
                while (cursor.moveToNext()) {
                    val filePath = cursor.getString(dataColumn)
                    val file = File(filePath)
                    // Rows whose path is a directory are skipped, so folder entries are never
                    // turned into files.
                    if (file.isDirectory()) {
                        continue
                    }
                    
                    // A row with a null mime_type is dropped. A file matched only by an extension
                    // pattern is therefore kept only if MediaStore also stored a MIME type for it.
                    val mimeType = cursor.getString(mimeTypeColumn) ?: continue
                    val displayName = cursor.getString(displayNameColumn)
                    val fileSize = cursor.getLong(sizeColumn)
                    val dateModified = cursor.getLong(dateModifiedColumn)
                    
                    val localFile = LocalFile(null, filePath)
                    // MediaStore date_modified is in seconds, while File.lastModified and the
                    // grouping use milliseconds. For example, 1700000000 becomes 1700000000000.
                    localFile.modifyDate = dateModified * 1000
                    localFile.mimeType = mimeType
                    whatsAppFileList.add(localFile)
                    AppHelper.logVerbose("WhatsAppFileReader", filePath)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            e.printStackTrace()
            AppHelper.logWarn("WhatsAppFileReader", "Exception" + e)
        } finally {
            cursor?.close()
        }
        
        AppHelper.logVerbose(
            "WhatsAppFileReader",
            StringBuilder().apply {
                append("search file use time:")
                append(System.currentTimeMillis() - beginTime)
            }.toString()
        )
        AppHelper.logVerbose("WhatsAppFileReader", "file sum:" + whatsAppFileList.size)
        // MediaStore results go in first, so the duplicate check in collectDocumentFiles skips any
        // path the query already returned.
        fileList.addAll(whatsAppFileList)
        
        collectDocumentsFromStorage(sdCardRoot, outerSdCardList, fileList)
        
        // Sorting happens before grouping, so files are added to each group in FileTimeComparator
        // order.
        if (fileList.size > 1) {
            LazyUtils.sortList(fileList, FileTimeComparator())
        }
        
        for (fileItem in fileList) {
            // Every entry added above is a LocalFile; the check only narrows the type so
            // modifyDate and path can be used.
            if (fileItem !is LocalFile) {
                continue
            }
            
            // groupTime is the day in "yyyy.MM.dd" form. The key appends the type, so with
            // documentType 3 every key ends in "_3", and two files from the same day share one
            // group.
            val groupTime = DateFormatter.format(fileItem.modifyDate, "yyyy.MM.dd", Locale.ENGLISH)
            val groupKey = "${groupTime}_${documentType}"
            val existingGroup = groupMap[groupKey]
            
            // A new group is made when the key is absent, or when the stored group's time or type
            // differs from the key's parts. The new group then replaces that map entry.
            if (!isNotNull(existingGroup) ||
                !groupTime.equals(existingGroup?.groupTime) ||
                documentType != existingGroup?.fileType) {
                
                val newGroup = FileGroup()
                newGroup.groupTime = groupTime
                newGroup.groupName = groupTime
                newGroup.fileType = documentType
                
                // groupPath is taken from the first file placed in the group. Later files from
                // another folder, such as an outer card, do not change it.
                val fileParent = File(fileItem.path).parent
                newGroup.groupPath = fileParent
                newGroup.fileList.add(fileItem)
                newGroup.maxTimeInGroup = fileItem.modifyDate
                
                groupMap["${groupTime}_${documentType}"] = newGroup
                outputGroups.add(newGroup)
            } else {
                // An existing group only gains the file, and its maxTimeInGroup is raised when
                // this file is newer.
                val fileList = existingGroup!!.fileList
                if (fileList != null) {
                    fileList.add(fileItem)
                }
                
                if (fileItem.modifyDate > existingGroup.maxTimeInGroup) {
                    existingGroup.maxTimeInGroup = fileItem.modifyDate
                }
            }
        }
    }

    /**
     * Scans the WhatsApp document folders directly on API level 25 and below.
     */
    fun collectDocumentsFromStorage(
        sdCardRoot: String,
        outerSdCardList: List<String>,
        fileList: ArrayList<BaseFileItem>
    ) {
        // Returns on API levels above 25, so the direct folder listing runs only on 25 and below.
        if (Build.VERSION.SDK_INT > 25) {
            return
        }
        
        // Passes DocumentFileFilter, so only files whose MIME type FileTypeChecker counts as a
        // document are listed.
        val filter = DocumentFileFilter
        
        val primaryPath = StringBuilder()
            .append(sdCardRoot)
            .append(File.separator)
            .append("WhatsApp/Media/WhatsApp Documents")
            .toString()
        
        // The primary card is listed first, then each outer card from the caller's list, all
        // appending into the same fileList.
        collectDocumentFiles(File(primaryPath), filter, fileList)
        
        for (outerSdCard in outerSdCardList) {
            val outerPath = StringBuilder()
                .append(outerSdCard)
                .append(File.separator)
                .append("WhatsApp/Media/WhatsApp Documents")
                .toString()
            collectDocumentFiles(File(outerPath), filter, fileList)
        }
    }
    
    /**
     * Collects document files matching the filter.
     */
    fun collectDocumentFiles(directory: File, filter: FileFilter, fileList: ArrayList<BaseFileItem>) {
        // A missing path or a plain file is ignored rather than treated as an error.
        if (!directory.isDirectory() || !directory.exists()) {
            return
        }
        
        // listFiles lists only the folder's top level, without recursing. It returns null for an
        // I/O error, and isNullOrEmpty treats that like an empty folder.
        val files = directory.listFiles(filter)
        if (files.isNullOrEmpty()) {
            return
        }
        
        for (file in files) {
            // Duplicate check by exact string equality against everything already in fileList. It
            // is a linear scan for each file, so the cost grows with the product of the two list
            // sizes.
            val existing = fileList.firstOrNull { item ->
                item.filePath.equals(file.absolutePath)
            }
            
            if (isNull(existing)) {
                val localFile = LocalFile(null, file.absolutePath)
                localFile.mimeType = FileTypeChecker.getMimeType(file.absolutePath)
                // lastModified is already in milliseconds, so unlike the MediaStore path no
                // scaling is applied.
                localFile.modifyDate = file.lastModified()
                fileList.add(localFile)
            }
        }
    }

    /**
     * Lists status saver files from various paths.
     */
    fun listStatusSaverFiles(context: Context): List<MediaFile> {
        val mediaFiles = ArrayList<MediaFile>()
        val filter = MediaTypeFileFilter
        // The app's save path is the main root; its "WhatsApp/Status Saver" folder is listed
        // first.
        val savePath = File(AppHelper.getSavePath())
        
        // Get status saver directory
        val statusSaverPath = StringBuilder()
            .append(savePath.absolutePath)
            .append(File.separator)
            .append("WhatsApp/Status Saver")
            .toString()
        
        val statusSaverDir = File(statusSaverPath)
        // Creates the folder when it is missing, so even a read-only listing may create
        // directories.
        if (!statusSaverDir.exists()) {
            statusSaverDir.mkdirs()
        }
        
        // MediaTypeFileFilter limits the listing to image and video MIME types, and each match is
        // turned into a MediaFile by toMediaFile.
        val statusFiles = statusSaverDir.listFiles(filter)
        if (!statusFiles.isNullOrEmpty()) {
            for (file in statusFiles) {
                mediaFiles.add(toMediaFile(file))
            }
        }
        
        // Additional paths for status saver
        val additionalPaths = ArrayList<String>()
        val primarySdCard = Environment.getExternalStorageDirectory()
        val primaryPath = primarySdCard.absolutePath
        
        // This is a substring check. If the save path is "/storage/emulated/0/x" and the primary
        // root is "/storage/emulated/0", the primary root is not added again.
        if (!savePath.path.contains(primaryPath)) {
            additionalPaths.add(primaryPath)
        }
        
        // Secondary roots are added only when there is more than one root, when they are not the
        // primary path, and when the save path does not already contain them.
        if (StorageUtil.hasSecondaryStorage(context)) {
            val storageRoots = StorageUtil.getStorageRoots(context)
            if (storageRoots.size > 1) {
                for (file in storageRoots) {
                    if (!isNull(file) && !file.path.equals(primaryPath)) {
                        if (!savePath.path.contains(file.path)) {
                            additionalPaths.add(file.path)
                        }
                    }
                }
            }
        }
        
        // Scan additional paths
        for (path in additionalPaths) {
            // Each extra root is checked in two places: <root>/elviNo/WhatsApp/Status Saver, and
            // the same folder under this app's Android/data files directory.
            val dir1 = File(
                StringBuilder()
                    .append(path)
                    .append(File.separator)
                    .append("elviNo")
                    .append(File.separator)
                    .append("WhatsApp/Status Saver")
                    .toString()
            )
            
            // As with the main folder, each extra folder is created when absent before it is
            // listed.
            if (!dir1.exists()) {
                dir1.mkdirs()
            }
            
            val files1 = dir1.listFiles(filter)
            if (!files1.isNullOrEmpty()) {
                for (file in files1) {
                    mediaFiles.add(toMediaFile(file))
                }
            }
            
            // Built with the app's own package name, so this folder sits in the app-specific
            // external files area of that root.
            val dir2Path = StringBuilder()
                .append(path)
                .append("/Android/data/")
                .append(context.packageName)
                .append("/files/")
                .append("elviNo")
                .toString()
            
            val dir2 = File(dir2Path + File.separator + "WhatsApp/Status Saver")
            if (!dir2.exists()) {
                dir2.mkdirs()
            }
            
            // No duplicate check is made across these folders, so a file reached through two
            // folders appears twice.
            val files2 = dir2.listFiles(filter)
            if (!files2.isNullOrEmpty()) {
                for (file in files2) {
                    mediaFiles.add(toMediaFile(file))
                }
            }
        }
        
        // ModifyDateDescComparator orders the combined list from all folders; one file or none
        // needs no sort.
        if (mediaFiles.size > 1) {
            LazyUtils.sortList(mediaFiles, ModifyDateDescComparator())
        }
        
        return mediaFiles
    }

    /**
     * Collects groups for different file types.
     */
    fun collectGroupedFiles(
        fileType: Int,
        outputGroups: ArrayList<FileGroup>,
        mediaFileLoader: MediaFileLoader,
        sdCardRoot: String,
        outerSdCardList: List<String>,
        groupMap: HashMap<String, FileGroup>
    ) {
        // Types 0 to 3 fill mediaFiles; any other value leaves it empty, so no groups are added.
        val mediaFiles = ArrayList<MediaFile>()
        
        when (fileType) {
            0 -> { // Images
                mediaFiles.addAll(mediaFileLoader.loadImages(
                    StringBuilder().apply {
                        append(sdCardRoot)
                        append(File.separator)
                        append("WhatsApp/Media/WhatsApp Images")
                    }.toString()
                ))
                
                for (outerSdCard in outerSdCardList) {
                    mediaFiles.addAll(mediaFileLoader.loadImages(
                        StringBuilder().apply {
                            append(outerSdCard)
                            append(File.separator)
                            append("WhatsApp/Media/WhatsApp Images")
                        }.toString()
                    ))
                }
                
                // Each call lists the status folders again, with their directory creation and
                // per-file lookups, and keeps only the image MIME types.
                val statusSaverFiles = listStatusSaverFiles(ResourceUtils.getAppContext())
                val filteredImages = ArrayList<MediaFile>()
                for (file in statusSaverFiles) {
                    if (FileTypeChecker.isImageMime(file.mimeType)) {
                        filteredImages.add(file)
                    }
                }
                mediaFiles.addAll(filteredImages)
            }
            
            1 -> { // Videos
                mediaFiles.addAll(mediaFileLoader.loadVideos(
                    StringBuilder().apply {
                        append(sdCardRoot)
                        append(File.separator)
                        append("WhatsApp/Media/WhatsApp Video")
                    }.toString()
                ))
                
                for (outerSdCard in outerSdCardList) {
                    mediaFiles.addAll(mediaFileLoader.loadVideos(
                        StringBuilder().apply {
                            append(outerSdCard)
                            append(File.separator)
                            append("WhatsApp/Media/WhatsApp Video")
                        }.toString()
                    ))
                }
                
                // Only video MIME types are kept from the same status listing used for images.
                val statusSaverFiles = listStatusSaverFiles(ResourceUtils.getAppContext())
                val filteredVideos = ArrayList<MediaFile>()
                for (file in statusSaverFiles) {
                    if (FileTypeChecker.isVideoMime(file.mimeType)) {
                        filteredVideos.add(file)
                    }
                }
                mediaFiles.addAll(filteredVideos)
            }
            
            2 -> { // Audios
                // Audio has no status-saver step; only the WhatsApp Audio folders are loaded.
                mediaFiles.addAll(mediaFileLoader.loadAudios(
                    StringBuilder().apply {
                        append(sdCardRoot)
                        append(File.separator)
                        append("WhatsApp/Media/WhatsApp Audio")
                    }.toString()
                ))
                
                for (outerSdCard in outerSdCardList) {
                    mediaFiles.addAll(mediaFileLoader.loadAudios(
                        StringBuilder().apply {
                            append(outerSdCard)
                            append(File.separator)
                            append("WhatsApp/Media/WhatsApp Audio")
                        }.toString()
                    ))
                }
            }
            
            3 -> { // Documents
                // One DocumentScanner scans the primary folder and every outer card. APKs are then
                // appended on older API levels.
                val documentScanner = DocumentScanner()
                mediaFiles.addAll(documentScanner.scanFiles(
                    StringBuilder().apply {
                        append(sdCardRoot)
                        append(File.separator)
                        append("WhatsApp/Media/WhatsApp Documents")
                    }.toString()
                ))
                
                for (outerSdCard in outerSdCardList) {
                    mediaFiles.addAll(documentScanner.scanFiles(
                        StringBuilder().apply {
                            append(outerSdCard)
                            append(File.separator)
                            append("WhatsApp/Media/WhatsApp Documents")
                        }.toString()
                    ))
                }
                
                // This must run after the scans above, because collectApkFiles skips paths already
                // present in mediaFiles.
                addLegacyDocuments(sdCardRoot, outerSdCardList, mediaFiles)
            }
        }
        
        if (mediaFiles.size > 1) {
            // Sorting before the grouping loop sets the order of files inside each group.
            LazyUtils.sortList(mediaFiles, MediaDateComparator())
        }
        
        // Same day-and-type grouping as loadWhatsAppFiles, but over MediaFile entries, with keys
        // of the form "<day>_<fileType>".
        for (mediaFile in mediaFiles) {
            val groupTime = DateFormatter.format(mediaFile.modifyDate, "yyyy.MM.dd", Locale.ENGLISH)
            val groupKey = "${groupTime}_${fileType}"
            val existingGroup = groupMap[groupKey]
            
            if (!isNotNull(existingGroup) ||
                !groupTime.equals(existingGroup?.groupTime) ||
                fileType != existingGroup?.fileType) {
                
                val newGroup = FileGroup()
                newGroup.groupTime = groupTime
                newGroup.groupName = groupTime
                newGroup.fileType = fileType
                
                val fileParent = File(mediaFile.path).parent
                newGroup.groupPath = fileParent
                newGroup.fileList.add(mediaFile)
                newGroup.maxTimeInGroup = mediaFile.modifyDate
                
                groupMap["${groupTime}_${fileType}"] = newGroup
                outputGroups.add(newGroup)
            } else {
                val fileList = existingGroup!!.fileList
                if (fileList != null) {
                    fileList.add(mediaFile)
                }
                
                if (mediaFile.modifyDate > existingGroup.maxTimeInGroup) {
                    existingGroup.maxTimeInGroup = mediaFile.modifyDate
                }
            }
        }
    }

    /**
     * Adds APK files from the WhatsApp document folders on API level 28 and below.
     */
    fun addLegacyDocuments(
        sdCardRoot: String,
        outerSdCardList: List<String>,
        mediaFiles: ArrayList<MediaFile>
    ) {
        // Returns on API levels above 28, so APKs in the document folders are added only on 28 and
        // below.
        if (Build.VERSION.SDK_INT > 28) {
            return
        }
        
        val filter = ApkFileFilter
        val primaryPath = StringBuilder()
            .append(sdCardRoot)
            .append(File.separator)
            .append("WhatsApp/Media/WhatsApp Documents")
            .toString()
        
        // The primary folder comes from sdCardRoot; outer cards follow in list order.
        collectApkFiles(File(primaryPath), filter, mediaFiles)
        
        for (outerSdCard in outerSdCardList) {
            val outerPath = StringBuilder()
                .append(outerSdCard)
                .append(File.separator)
                .append("WhatsApp/Media/WhatsApp Documents")
                .toString()
            collectApkFiles(File(outerPath), filter, mediaFiles)
        }
    }
    
    /**
     * Collects APK files from directory.
     */
    fun collectApkFiles(directory: File, filter: FileFilter, mediaFiles: ArrayList<MediaFile>) {
        // Returns early for a missing path or a non-directory, adding nothing.
        if (!directory.isDirectory() || !directory.exists()) {
            return
        }
        
        val files = directory.listFiles(filter)
        // listFiles returns null on I/O error or for a non-directory; both cases end the method,
        // as an empty folder does.
        if (files.isNullOrEmpty()) {
            return
        }
        
        for (file in files) {
            // Compares against all entries already in mediaFiles, including those from
            // DocumentScanner, by exact path string.
            val existing = mediaFiles.firstOrNull { mediaFile ->
                mediaFile.path.equals(file.absolutePath)
            }
            
            if (isNull(existing)) {
                val apkFile = ApkFile(file.absolutePath)
                // Only the path and lastModified are set here; ApkFile supplies any other fields.
                apkFile.modifyDate = file.lastModified()
                mediaFiles.add(apkFile)
            }
        }
    }

    /**
     * Lists external SD cards.
     */
    fun listOuterSdCards(context: Context): List<String> {
        val outerSdCardList = ArrayList<String>()
        
        // Without secondary storage the list is empty, so callers scan only the primary root.
        if (StorageUtil.hasSecondaryStorage(context)) {
            val storageRoots = StorageUtil.getStorageRoots(context)
            val primaryRoot = Environment.getExternalStorageDirectory()
            val primaryPath = primaryRoot.absolutePath
            
            // With only one root there is nothing besides the primary, so nothing is added.
            if (storageRoots.size > 1) {
                for (file in storageRoots) {
                    // Null roots and the root whose path equals the primary path are skipped.
                    if (!isNull(file) && !file.path.equals(primaryPath)) {
                        val rootFile = File(file.absolutePath)
                        // Roots that do not exist on disk, such as an unmounted card, are skipped.
                        if (!rootFile.exists()) {
                            continue
                        }
                        outerSdCardList.add(rootFile.absolutePath)
                    }
                }
            }
        }
        
        return outerSdCardList
    }

    /**
     * Converts File to appropriate MediaFile object.
     */
    fun toMediaFile(file: File): MediaFile {
        // The MIME type is taken from the path by FileTypeChecker; the file's contents are not
        // read.
        val mimeType = FileTypeChecker.getMimeType(file.absolutePath)
        
        // Anything that is not an image becomes a VideoFile. Callers pass only image or video
        // files, through MediaTypeFileFilter.
        var mediaFile: MediaFile = if (FileTypeChecker.isImageMime(mimeType)) {
            PhotoFile(file.absolutePath)
        } else {
            VideoFile(file.absolutePath)
        }
        
        // These filesystem values are the fallback, used when the loader below finds no matching
        // entry.
        mediaFile.name = file.name
        mediaFile.mimeType = mimeType
        mediaFile.path = file.absolutePath
        mediaFile.size = file.length()
        mediaFile.modifyDate = file.lastModified()
        
        val appContext = ResourceUtils.getAppContext()
        // A new MediaFileLoader is created for every file converted.
        val mediaFileLoader = MediaFileLoader(appContext)
        
        var loadedFile: MediaFile? = null
        
        if (FileTypeChecker.isImageMime(mimeType)) {
            // The loader is given this file's own path. Its entry with an equal path replaces the
            // object built above, so the loader's field values take precedence.
            val images = mediaFileLoader.loadImages(file.absolutePath)
            if (images.isNotEmpty()) {
                loadedFile = images.firstOrNull { 
                    it.path.equals(file.absolutePath) 
                }
                if (isNotNull(loadedFile)) {
                    mediaFile = loadedFile!!
                }
            }
        } else if (FileTypeChecker.isVideoMime(mimeType)) {
            val videos = mediaFileLoader.loadVideos(file.absolutePath)
            if (videos.isNotEmpty()) {
                loadedFile = videos.firstOrNull { 
                    it.path.equals(file.absolutePath) 
                }
                if (isNotNull(loadedFile)) {
                    mediaFile = loadedFile!!
                }
            }
        }
        
        // A createDate of 0 means none was set, so the file's modification time in milliseconds is
        // used instead.
        if (mediaFile.createDate == 0L) {
            mediaFile.createDate = file.lastModified()
        }
        
        return mediaFile
    }
    
    /**
     * File filter for documents.
     */
    private object DocumentFileFilter : FileFilter {
        /**
         * Called once per directory entry by listFiles; the decision rests only on the MIME type
         * derived from the path.
         */
        override fun accept(file: File): Boolean {
            val mimeType = FileTypeChecker.getMimeType(file.absolutePath)
            return FileTypeChecker.isDocumentMime(mimeType)
        }
    }

    /**
     * File filter for APK files.
     */
    private object ApkFileFilter : FileFilter {
        /**
         * Accepts an entry only when the MIME type derived from its path is an APK type.
         */
        override fun accept(file: File): Boolean {
            val mimeType = FileTypeChecker.getMimeType(file.absolutePath)
            return FileTypeChecker.isApkMime(mimeType)
        }
    }

    /**
     * File filter for media files.
     */
    private object MediaTypeFileFilter : FileFilter {
        /**
         * Accepts images and videos and rejects everything else, including directories whose names
         * give no media type.
         */
        override fun accept(file: File): Boolean {
            val mimeType = FileTypeChecker.getMimeType(file.absolutePath)
            return (FileTypeChecker.isImageMime(mimeType) || 
                    FileTypeChecker.isVideoMime(mimeType))
        }
    }

    /**
     * Comparator for sorting by file modification date (descending).
     */
    private class FileTimeComparator<T> : Comparator<T> {
        /**
         * Passes o2's date first and o1's second, the reverse of the compare arguments. An element
         * that is not a LocalFile contributes null.
         */
        override fun compare(o1: T, o2: T): Int {
            val time1 = if (o2 is LocalFile) o2.modifyDate else null
            val time2 = if (o1 is LocalFile) o1.modifyDate else null
            return LazyUtils.compareLongs(time1, time2)
        }
    }

    /**
     * Comparator for sorting by media modification date (descending).
     */
    private class ModifyDateDescComparator<T> : Comparator<T> {
        /**
         * Same argument swap as FileTimeComparator but for MediaFile. Only listStatusSaverFiles
         * uses this comparator.
         */
        override fun compare(o1: T, o2: T): Int {
            val date1 = if (o2 is MediaFile) o2.modifyDate else null
            val date2 = if (o1 is MediaFile) o1.modifyDate else null
            return LazyUtils.compareLongs(date1, date2)
        }
    }

    /**
     * Comparator for sorting media files by modification date (descending).
     */
    private class MediaDateComparator<T> : Comparator<T> {
        /**
         * Same swapped ordering as ModifyDateDescComparator; only collectGroupedFiles uses it,
         * before grouping.
         */
        override fun compare(o1: T, o2: T): Int {
            val date1 = if (o2 is MediaFile) o2.modifyDate else null
            val date2 = if (o1 is MediaFile) o1.modifyDate else null
            return LazyUtils.compareLongs(date1, date2)
        }
    }
}
