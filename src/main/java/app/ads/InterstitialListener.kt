/*
 * Receives MoPub interstitial events for ads requested by AdManager.loadInterstitial. A successful
 * load hands the ad to AdManager, where showInterstitial picks it up. Shows and clicks are
 * recorded through FrequencyStore, and dismissal destroys the ad.
 */
package app.ads

import android.app.Activity
import app.ad.interstitial.store.FrequencyStore
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

class InterstitialListener(private val activity: Activity) : MoPubInterstitial.InterstitialAdListener {

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        // AdManager has already dropped its reference by the time the ad is shown, so this is
        // where a shown ad gets released.
        interstitial?.destroy()
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
        FrequencyStore.recordShow()
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        FrequencyStore.recordClick()
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
        AdManager.interstitialAd = interstitial
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
        val message = "onInterstitialFailed: $errorCode"
    }

}
