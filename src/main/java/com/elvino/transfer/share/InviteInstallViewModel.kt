package com.elvino.transfer.share

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.ResourceUtils
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.HotspotModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** The invite pages' shared state: where the invite was opened from and the last hotspot. */
class InviteInstallViewModel : ViewModel() {
    var fromPage: String = "FROM_DEFAULT"
    var hotspotModel: HotspotModel? = null

    private val apkPathLiveData = SafeMutableLiveData<String?>()

    /** The path of the app's APK copy made for a Bluetooth share. */
    fun getApkPathLiveData(): SafeMutableLiveData<String?> = apkPathLiveData

    /** Copies the app's APK for a share ([tag] names the folder) and publishes the copy's path. */
    fun getBluetoothShareApkPath(tag: String) {
        viewModelScope.launch {
            apkPathLiveData.value = getBluetoothShareApkFile(tag).absolutePath
        }
    }

    /**
     * The app's own APK copied under the app's cache, in the folder [tag], named after the app so
     * that the other phone sees what it receives.
     */
    suspend fun getBluetoothShareApkFile(tag: String): File = withContext(Dispatchers.IO) {
        val context = ResourceUtils.getContext()
        val info = context.applicationInfo
        val dir = File(context.externalCacheDir ?: context.cacheDir, tag).apply { mkdirs() }
        val target = File(dir, "${info.loadLabel(context.packageManager)}.apk")
        File(info.sourceDir).copyTo(target, overwrite = true)
        target
    }

    /** Removes the APK copy made for a Bluetooth share once the picker that may have sent it closes. */
    fun deleteBluetoothShareApk() {
        apkPathLiveData.value?.let { File(it).delete() }
    }
}
