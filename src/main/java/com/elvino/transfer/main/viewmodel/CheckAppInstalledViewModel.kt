/*
 * Asks the PackageManager whether a package is installed and puts the answer in the matching
 * LiveData; callers start each check and observe the result. Both checks set the value directly,
 * so they must run on the main thread.
 */
package com.elvino.transfer.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.media.scan3.PullUpManager
import app.util.ResourceUtils

/** Whether the companion video app and WhatsApp are installed; Home and Recent show their rows by it. */
class CheckAppInstalledViewModel : ViewModel() {

    val isOther01InstalledLiveData = MutableLiveData<Boolean>()
    val isWhatsAppInstalledLiveData = MutableLiveData<Boolean>()

    fun checkOther01Installed() {
        isOther01InstalledLiveData.value = isInstalled(PullUpManager.companionPackage)
    }

    fun checkWhatsAppInstalled() {
        isWhatsAppInstalledLiveData.value = isInstalled("com.whatsapp")
    }

    /**
     * An empty package name counts as not installed without asking; any lookup failure, including
     * NameNotFoundException, also gives false.
     */
    private fun isInstalled(packageName: String): Boolean = packageName.isNotEmpty() && try {
        ResourceUtils.getAppContext().packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: Exception) {
        false
    }
}
