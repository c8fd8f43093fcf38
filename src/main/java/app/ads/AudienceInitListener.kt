/*
 * Second step of ad setup. When Audience Network reports a successful initialization, it starts
 * MoPub initialization, and SdkInitCallback reports that completion to AdManager. If the result is
 * not a success nothing further happens, so AdManager stays uninitialized.
 */
package app.ads

import android.content.Context
import com.facebook.ads.AudienceNetworkAds
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog

class AudienceInitListener(private val context: Context) : AudienceNetworkAds.InitListener {
    override fun onInitialized(result: AudienceNetworkAds.InitResult?) {
        if (result!!.isSuccess) {

            MoPub.initializeSdk(
                    context,
                    SdkConfiguration.Builder("YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID")
                            .withLogLevel(MoPubLog.LogLevel.NONE)
                            .withAdditionalNetwork("javaClass")
                            .build(),
                    SdkInitCallback(context)
            )

        }
    }
}
