/*
 * Passes MoPub native load results to the callback given to AdManager.loadNativeAd: a non-null ad
 * is handed on, while failures and null ads never reach the callback.
 */
package app.ads

import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode

class NativeLoadListener(private val loaded: (NativeAd)->Unit) : MoPubNative.MoPubNativeNetworkListener {
    override fun onNativeFail(errorCode: NativeErrorCode?) {
        val message = "onNativeFail $errorCode"
    }

    override fun onNativeLoad(ad: NativeAd?) {
        if(ad!=null) {
            loaded.invoke(ad)
        }
    }
}
