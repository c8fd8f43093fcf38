package app.around

import app.ad.core.AdProvider
import app.ad.interstitial.store.FrequencyStore
import app.util.AppHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.cast.PlayerOverlay

/** App start: first-launch time, the ad services, and the older MoPub ads left off with no network. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {

    @Test
    fun appStartSetsUpTheAdsAroundTheApp() {
        assertTrue(FrequencyStore.getLong("CONFIG_FIRST_TIME", 0L) > 0L)
        assertNotNull(AppHelper.getService(AdProvider::class.java).createAdLoader(AppHelper.getContext(), "inter_ad_transfer_exit"))
        assertFalse(AppHelper.getService(PlayerOverlay::class.java).isEnabledAt(2))
        // Audience Network answers that it is not there, so MoPub is never started.
        assertFalse(app.ads.AdManager.initialized)
        app.ads.AdManager.loadNativeAd(AppHelper.getContext()) { throw AssertionError("no ad") }
        assertNull(app.ads.AdManager.interstitialAd)
    }
}
