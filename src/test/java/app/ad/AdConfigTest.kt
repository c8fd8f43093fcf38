/*
 * Checks that AdManager starts from the bundled placement config, swaps in the one a local server
 * returns and stores it, and that loaders built from the new placements run through to an error.
 * The server answers from a temporary folder holding ad_config.json, and every ad request goes
 * through NoFillAdAdapterFactory, so no request fills. The second test drives AdSkipGate directly.
 */
package app.ad

import app.ad.core.AdLoader
import app.ad.parallel.AdLoaderParallel
import app.ad.parallel.AdManager
import app.ad.report.AdSkipGate
import app.around.await
import app.around.startStandIn
import app.lib.core.feature.ad.mediator.api.AdConfig
import app.main.module.feature.network.request.ApiServiceFactory
import com.dorverel.transfer.feature.ad.mediator.entity.AdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ads.NoFillAdAdapterFactory
import java.io.File
import java.util.Collections

/** The ad placement config: the bundled one at once, the server's once it answers; loaders walk it. */
@RunWith(RobolectricTestRunner::class)
class AdConfigTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val twoPlacements = """{"versioncode":"7","placements":[
        {"id":"p_seq","format":"interstitial","parallel_count":1,"ad_requests":[
          {"platform":"a","unitid":"u1","priority":1},{"platform":"b","unitid":"u2","priority":5}]},
        {"id":"p_par","format":"native","parallel_count":2,"wait_time":100,"ad_requests":[
          {"platform":"a","unitid":"u3","priority":1,"ext":"{\"price\":\"high\"}"},
          {"platform":"b","unitid":"u4","priority":2,"ext":"{\"price\":\"high\"}"},
          {"platform":"c","unitid":"u5","priority":3,"ext":"{\"price\":\"high\"}"}]}]}"""

    @Test
    fun configWithTwoPlacementsLoadsAndItsLoadersRun() {
        val app = RuntimeEnvironment.getApplication()
        val dir = folder.newFolder("server")
        File(dir, "ad_config.json").writeText(twoPlacements)
        val server = startStandIn(app, dir)
        try {
            val manager = AdManager()
            manager.init(AdConfig().apply {
                // The config URL is built on the app's server address, so the fetch goes to the
                // server started above.
                url = ApiServiceFactory.serverUrl(app) + "api/adserver/mediation/get/"
                requestFactory = NoFillAdAdapterFactory()
            })
            // The bundled config is there at once.
            assertNotNull(manager.findPlacement("inter_ad_transfer_exit"))
            // The fetch runs in the background, so this polls. Version code 7 belongs to the
            // served file, so the bundled config has been replaced.
            assertTrue(await { manager.config.versioncode == "7" })
            assertEquals(2, manager.config.adPlacements.size)
            assertEquals("u2", manager.config.adPlacements[0].adRequests[0].unitid)
            // The served JSON is also kept in the ad_sp preferences under ad_config_key; the p_par
            // id shows it is the new config.
            assertTrue(app.getSharedPreferences("ad_sp", 0).getString("ad_config_key", "")!!.contains("p_par"))

            // The parallel loader calls back on its worker threads; by its "no ad filled" all three
            // high-priced units have been asked, and their three no-fills close the gate.
            val errors = Collections.synchronizedList(mutableListOf<Int>())
            // Set inside onLoadError, so it records the gate's answer at the moment of the error.
            // It is read only after await has seen that error.
            var gateClosed = false
            val listener = object : AdLoader.AdLoadListener {
                override fun onLoadSuccess() {}
                override fun onLoadError(code: Int, message: String?) {
                    gateClosed = AdSkipGate.shouldSkipLoad(AdRequest().apply { ext = """{"price":"high"}""" })
                    errors.add(code)
                }
            }
            val sequential = manager.createAdLoader(app, "p_seq")!!
            sequential.setListener(listener)
            sequential.load(null)
            // Waits until the sequential loader has reported exactly one error, with code 6. A
            // second or different error makes the list unequal, and the wait runs out.
            assertTrue(await { errors == listOf(6) })

            val parallel = manager.createAdLoader(app, "p_par")!!
            assertTrue(parallel is AdLoaderParallel)
            parallel.setListener(listener)
            parallel.load(null)
            // The parallel loader appends one error, code 3. gateClosed then shows that, by the
            // time of that error, AdSkipGate already skips a high-priced request.
            assertTrue(await { errors == listOf(6, 3) })
            assertTrue(gateClosed)
            assertFalse(parallel.hasCachedAd())
        } finally {
            server.stop()
        }
    }

    @Test
    fun skipGateClosesAfterRepeatedNoFills() {
        // Two no-fills, a fill and two more no-fills leave the gate open, so two no-fills after a
        // fill are not enough. One error then closes it, so errors count in the same run. The
        // unpriced request stays open after three no-fills, the number that closed the gate for
        // the high-priced units above.
        val high = AdRequest().apply { ext = """{"price":"high"}""" }
        val unpriced = AdRequest().apply { ext = "{}" }
        repeat(2) { AdSkipGate.markNoFill(high) }
        AdSkipGate.markFill(high)
        repeat(2) { AdSkipGate.markNoFill(high) }
        assertFalse(AdSkipGate.shouldSkipLoad(high))
        AdSkipGate.markError(high)
        assertTrue(AdSkipGate.shouldSkipLoad(high))
        repeat(3) { AdSkipGate.markNoFill(unpriced) }
        assertFalse(AdSkipGate.shouldSkipLoad(unpriced))
    }
}
