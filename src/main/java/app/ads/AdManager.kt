/*
 * Requests and shows MoPub interstitial and native ads, with Audience Network set up first.
 * initSdk starts a chain of listeners that ends with SdkInitCallback setting initialized, and
 * until then every load and show call returns early. A loaded interstitial reaches interstitialAd
 * only through InterstitialListener, and showInterstitial uses up that stored ad. Once an
 * interstitial has been shown, interstitialShown blocks all further interstitial loads, native
 * requests and shows.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.facebook.ads.AudienceNetworkAds
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.RequestParameters
import com.dorverel.share.transfer.R
import java.util.EnumSet

object AdManager {

    /**
     * Returns the object itself, so AdManager.instance and AdManager are the same singleton.
     */
    val instance: AdManager get() = this

    // mopub
    var interstitialAd: MoPubInterstitial? = null
    /**
     * Set only after a successful show, and nothing here resets it, so it caps interstitials at
     * one for the lifetime of this object.
     */
    var interstitialShown = false

    /**
     * Flipped to true only by SdkInitCallback when MoPub finishes initializing, and never set
     * back.
     */
    var initialized = false

    fun canShowInterstitial(): Boolean {
        return !interstitialShown
    }

    fun showInterstitial(): Boolean {
        var result = false
        if(!initialized) return result
        if(!canShowInterstitial()) return result

        // isReady can only be true after InterstitialListener has stored a loaded ad; with a null
        // ad the block is skipped and false is returned.
        if(interstitialAd?.isReady == true) {
            result = interstitialAd?.show() ?: false
            if(!result) interstitialAd?.destroy()
            // The reference is dropped whether or not show succeeded, so the next show needs a new
            // loadInterstitial; a shown ad is destroyed later, when InterstitialListener sees it
            // dismissed.
            interstitialAd = null
            if(result) interstitialShown = true
        }
        return result
    }

    fun initSdk(context: Context) {
        if(initialized) return
        if(!canShowInterstitial()) return

        // initialized is not set here, so calls made before the listener chain completes each
        // start initialization again.
        val adSettings = AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(AudienceInitListener(context))
        adSettings.initialize()
    }

    fun loadInterstitial(act: Activity) {
        if(!initialized) return
        if(!canShowInterstitial()) return
        if(interstitialAd?.isReady == true) return
        // This local is the only reference until onInterstitialLoaded copies the loaded ad into
        // AdManager.interstitialAd.
        val interstitialAd = MoPubInterstitial(act, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID")
        interstitialAd.interstitialAdListener = InterstitialListener(act)
        interstitialAd.load()
    }

    fun loadNativeAd(context: Context, loaded: (NativeAd)->Unit) {
        if(!initialized) return
        if(!canShowInterstitial()) return
        // NativeLoadListener passes only successfully loaded, non-null ads to loaded; on failure
        // the callback is never called.
        val mpn = MoPubNative(context, "YOUR_MOPUB_NATIVE_AD_UNIT_ID", NativeLoadListener(loaded))
        // Binds the parts of an Audience Network native ad to these view ids inside the
        // fb_native_ad_small layout.
        val renderer = FacebookAdRenderer(
                FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.fb_native_ad_small)
                        .mediaViewId(R.id.native_ad_media)
                        .adIconViewId(R.id.native_ad_icon)
                        .titleId(R.id.native_ad_title)
                        .textId(R.id.native_ad_desc)
                        .callToActionId(R.id.native_ad_action)
                        .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                        .build()
        )
        mpn.registerAdRenderer(renderer)
        val assets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE
        )
        mpn.makeRequest(
                RequestParameters.Builder()
                        .desiredAssets(assets)
                        .build()
        )
    }
}
