/*
 * Scans the device's image folders off the main thread and publishes them to live data for the
 * image screens. getImages ignores calls made while a load is running, then loadImages scans the
 * folders and records each one by name in the shared name-to-folder map. The result is sorted by
 * name and, depending on the current tab mode, published either as day groups built by getPhoto or
 * as the album list. Both loaders lock on this view model while writing the shared map.
 */
package com.elvino.transfer.image.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.common.util.dateFormat
import app.media.scan3.MediaFileLoader
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.image.FileManImageFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.image.entity.ImageTabType
import com.elvino.transfer.media.viewmodel.MediaViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class ImageViewModel : MediaViewModel() {
    companion object {
        const val ALL_PHOTO_NAME = "All Photos"
    }

    val allImages = SafeMutableLiveData<List<MediaFolder>>()
    val imagesLiveDataAlbum = SafeMutableLiveData<List<MediaFolder>>()

    /**
     * Drops the aggregate folder named ALL_PHOTO_NAME; null until allImages has a value.
     */
    val album: List<MediaFolder>? get() = allImages.value?.filter { it.name != ALL_PHOTO_NAME }

    fun getImages(context: Context, fragment: BaseFragment) {
        // A second call while a load is running returns here without starting another scan.
        if (isLoading.value == true) return
        isLoading.value = true
        viewModelScope.launch {
            val images = loadImages(context)
            // Case-insensitive ordering puts "camera" before "Downloads", where plain string order
            // would not.
            allImages.value = images.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
            if (fragment is ImageFragment) {
                if (ImageTabType.PHOTO_TYPE == ImageFragment.currentMode) {
                    imagesLiveDataAlbum.value = getPhoto(allImages)
                } else if (ImageTabType.ALBUM_TYPE == ImageFragment.currentMode) {
                   // The non-null assertion depends on allImages having been assigned a few lines
                   // above in the same coroutine.
                   imagesLiveDataAlbum.value=album!!
                }
            } else if (fragment is FileManImageFragment) {
                if (ImageTabType.PHOTO_TYPE == com.elvino.transfer.image.FileManImageFragment.currentMode) {
                    imagesLiveDataAlbum.value = getPhoto(allImages)
                } else if (ImageTabType.ALBUM_TYPE == com.elvino.transfer.image.FileManImageFragment.currentMode) {
                    imagesLiveDataAlbum.value=album!!
                }
            }

            // isFirst only ever moves from true to false here, marking that a first load has
            // finished.
            if (isFirst.value == true) {
                isFirst.value = false
            }
            isLoading.value = false
        }
    }


    suspend fun loadImages(context: Context): List<MediaFolder> {
        val loader = MediaFileLoader(context)
        return withContext(Dispatchers.IO) {
            // Locks on the view model so writes to the shared map from here and from getPhoto do
            // not interleave.
            synchronized(this@ImageViewModel)
            {
                val list = loader.loadMediaFolders(ALL_PHOTO_NAME)
                for (albumFolder in list) {
                    // If the map live data holds no value, the scanned folders are returned but
                    // not recorded.
                    mediaFolderNameToMediaFolderMap.value?.let {
                        it.put(albumFolder.name, albumFolder)
                    }
                }
                return@withContext list
            }
        }
    }

    // Splits the all-photos folder into one folder per modification day
    suspend fun getPhoto(c: MutableLiveData<List<MediaFolder>>): List<MediaFolder> =
        withContext(Dispatchers.IO) {
            val folderList: MutableList<MediaFolder> = ArrayList()
            if (c.value!==null && c.value!=null && c.value!!.size > 0) {
                val photoList =
                    c.value!!.filter { it.name == ALL_PHOTO_NAME }
                // Only the first folder named ALL_PHOTO_NAME is split by day.
                val photos: MediaFolder = photoList[0]
                var tempFile: MediaFile
                val photoMap = mutableMapOf<String, MediaFolder?>()
                var tempAllFolder: MediaFolder?
                var tempFolderKey: String
                for (i in photos.files().indices) {
                    tempFile = photos.files()[i]
                    // Formats the modification time as year.month.day with the English locale, so
                    // every file from the same day shares one key and one folder.
                    tempFolderKey = tempFile.modifyDate.dateFormat("yyyy.MM.dd", Locale.ENGLISH)
                    tempAllFolder = photoMap[tempFolderKey]
                    if (tempAllFolder == null) {
                        tempAllFolder = MediaFolder(tempFolderKey)
                        photoMap[tempFolderKey] = tempAllFolder
                    }
                    tempAllFolder.addAlbumFile(tempFile)
                }
                synchronized(this@ImageViewModel) {

                    // mutableMapOf keeps insertion order, so the day folders follow the order in
                    // which each day's first file appears in the all-photos folder.
                    for (mediaFolder in photoMap.values) {
                        folderList.add(mediaFolder!!)
                        mediaFolderNameToMediaFolderMap.value?.put(mediaFolder.name, mediaFolder)
                    }
                }
                return@withContext folderList
            }
            // Reached when the live data has no value or an empty list, giving an empty result.
            return@withContext folderList
        }
}
