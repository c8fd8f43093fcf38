/*
 * Registers an AdManager whose adapter answers every request with a loaded AdItem wrapping a
 * TextView. It checks that Log.loadAd fills AdCache under native_ad_category and that
 * CategoryAdHolder places that same view in the row. The after-method empties both AdCache maps.
 */
package app.ad

import android.view.LayoutInflater
import android.widget.TextView
import app.ad.core.AdProvider
import app.ad.core.adapter.AdAdapter
import app.ad.core.adapter.AdAdapterFactory
import app.ad.core.cache.AdCache
import app.ad.core.model.AdItem
import app.ad.parallel.AdManager
import app.lib.core.feature.ad.mediator.api.AdConfig
import app.player.ad.Log
import app.service.ServiceLocator
import com.dorverel.share.transfer.R
import com.dorverel.transfer.feature.ad.mediator.publish.NativeAdView
import com.elvino.transfer.recent.viewholder.CategoryAdHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The native ad of Recent's ad row: Home loads it ahead into AdCache, the row takes and shows it. */
@RunWith(RobolectricTestRunner::class)
class NativeAdRowTest {

    /** AdCache outlives the test: later tests start without this test's filling loader. */
    @After
    fun clearAdCache() {
        AdCache.loaders.clear()
        AdCache.loadStates.clear()
    }

    @Test
    fun homeLoadsTheNativeAdThatTheRecentRowShows() {
        val app = RuntimeEnvironment.getApplication()
        val networkAd = TextView(app).apply { text = "ad" }
        ServiceLocator.register(AdProvider::class.java, AdManager().apply {
            init(AdConfig().apply {
                // Each adapter calls onAdLoaded inside its own load call, whatever the format. The
                // checks right after loadAd expect the loader to be done without waiting.
                requestFactory = AdAdapterFactory { _, format ->
                    AdAdapter { _, _, listener ->
                        listener.onAdLoaded(AdItem(format, "native_category", "mopub", networkAd))
                    }
                }
            })
        })
        Log.loadAd("native_ad_category")
        // The loader is stored under the same key that loadAd was given.
        val loader = AdCache.loaders["native_ad_category"]!!
        assertTrue(loader.isLoaded)
        assertEquals(0, AdCache.loadStates["native_ad_category"])

        val row = LayoutInflater.from(app).inflate(R.layout.layout_native_ad_item, null)
        CategoryAdHolder(row).bind(loader.ad()!!)
        // assertSame checks that the holder puts the very view the adapter returned as the
        // NativeAdView's first child, not a copy of it.
        assertSame(networkAd, row.findViewById<NativeAdView>(R.id.nativeAdView).getChildAt(0))
    }
}
