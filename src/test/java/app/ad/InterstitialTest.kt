/*
 * Drives InterstitialManager.prepare for the exit placement and reads the outcome from its
 * failStatuses and placementStates maps. A prepare that gets no fill ends in prepare_nofill and
 * clears the loading flag. A daily cap set in the remote_config preferences makes prepare end in
 * prepare_fail at once, whether the cap is zero or has already been reached by shown
 * interstitials.
 */
package app.ad

import android.app.Activity
import app.ad.ctr.AdCtrController
import app.ad.interstitial.loader.InterstitialManager
import app.ads.InterstitialListener
import app.around.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Interstitial preload, as the WLAN screen asks for it, under the daily caps of the remote config. */
@RunWith(RobolectricTestRunner::class)
class InterstitialTest {

    private val placement = "inter_ad_transfer_exit"

    @Test
    fun prepareLoadsThenReportsNoFillAndCanRetry() {
        InterstitialManager.prepare(placement, false)
        // await's result is ignored; the assertEquals below fails if the status never arrives.
        await { InterstitialManager.failStatuses[placement] == "prepare_nofill" }
        assertEquals("prepare_nofill", InterstitialManager.failStatuses[placement])
        // Loading is false after the no-fill, so the next prepare is not held off as still in
        // progress.
        assertFalse(InterstitialManager.placementStates[placement]!!.loading)

        // Not stuck at prepare_loading: the next prepare loads again.
        InterstitialManager.prepare(placement, false)
        await { InterstitialManager.failStatuses[placement] == "prepare_nofill" }
        assertEquals("prepare_nofill", InterstitialManager.failStatuses[placement])
    }

    @Test
    fun dailyCapOfZeroBlocksThePrepare() {
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", 0).edit()
            .putString("app_ad_control/$placement", """{"max_new":0,"max_old":0}""").commit()
        // No wait follows: the next line expects prepare_fail to be set before prepare returns.
        InterstitialManager.prepare(placement, false)
        assertEquals("prepare_fail", InterstitialManager.failStatuses[placement])
    }

    @Test
    fun shownInterstitialsCountTowardsTheDailyCap() {
        val listener = InterstitialListener(Robolectric.buildActivity(Activity::class.java).get())
        // Reports as many shown interstitials as the default total cap allows. The one click then
        // brings today's click count to 1.
        repeat(AdCtrController.defaultConfig.totalMax) { listener.onInterstitialShown(null) }
        listener.onInterstitialClicked(null)
        assertEquals(1, AdCtrController.getTodayClickCount())
        InterstitialManager.prepare(placement, false)
        assertEquals("prepare_fail", InterstitialManager.failStatuses[placement])
    }
}
