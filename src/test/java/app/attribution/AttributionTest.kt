/*
 * Covers three attribution sources. GpReferrerProvider binds the Play install referrer service,
 * which Robolectric's package manager is set up to resolve here, and reports what it parses into
 * collect. The legacy INSTALL_REFERRER broadcast feeds TrackInfo. DspAttributionTask asks the
 * local server by advertising id, reports into collect and keeps the answer for loadCached.
 */
package app.attribution

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import app.around.await
import app.around.startStandIn
import app.core.module.feature.install.model.AttributionCallback
import app.main.shared.feature.channel.loader.parser.AttributionData
import app.main.shared.feature.channel.util.Prefs
import app.track.info.TrackInfo
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import dsp.DspAttributionTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import referrer.GpReferrerProvider
import java.io.File

/** Install attribution: the sources the app asks at first launch, and what their answers become. */
@RunWith(RobolectricTestRunner::class)
class AttributionTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Collects every AttributionData reported; each test reads the first entry.
     */
    private val found = mutableListOf<AttributionData>()
    private val collect = object : AttributionCallback {
        override fun onAttribution(data: AttributionData) {
            found.add(data)
        }
    }

    @Test
    fun playInstallReferrerIsReadAndSaved() {
        // Robolectric stands in for the Play Store and its install referrer service.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            // The Play Store package gets its version code through both the long and the
            // deprecated int setter.
            longVersionCode = 90_000_000
            @Suppress("DEPRECATION")
            versionCode = 90_000_000
        })
        // The resolve info below lets the package manager find the referrer service for this
        // action and component. The bind below then hands back the stub object.
        val intent = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
            .setComponent(ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"))
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply {
                packageName = "com.android.vending"
                name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService"
            }
        })
        val service = object : IGetInstallReferrerService.Stub() {
            // Returns the referrer string and two timestamps in seconds, under the keys the
            // referrer client reads.
            override fun c(request: Bundle?): Bundle = Bundle().apply {
                putString("install_referrer", "utm_source=partner&utm_medium=banner")
                putLong("referrer_click_timestamp_seconds", 90)
                putLong("install_begin_timestamp_seconds", 100)
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service)

        // The provider reports through its historyMap property, here the collecting callback.
        val provider = GpReferrerProvider().also { it.historyMap = collect }
        provider.start()
        assertTrue(await { found.isNotEmpty() })
        assertEquals("partner", found[0].channel)
        assertEquals("banner", found[0].subChannel)
        // The click timestamp of 90 s is stored as 90_000, so the provider saves it in
        // milliseconds (90 × 1000).
        assertEquals(90_000L, Prefs.getLong("k_click_time", 0))
    }

    @Test
    fun oldReferrerBroadcastReachesTheRequestParams() {
        // The app has started, so the receiver passes the referrer on at once.
        val app = RuntimeEnvironment.getApplication()
        // setPackage makes the broadcast explicit, addressed to this app's own receiver.
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER")
            .setPackage(app.packageName).putExtra("referrer", "utm_source=shop&utm_medium=qr"))
        // utm_medium becomes the sub-channel, and the whole referrer string is kept as the install
        // info.
        assertTrue(await { TrackInfo.getInstance().getSubChannel() == "qr" })
        assertEquals("utm_source=shop&utm_medium=qr", TrackInfo.getInstance().getInstallInfo())
    }

    @Test
    fun dspAttributionComesFromTheServer() {
        val app = RuntimeEnvironment.getApplication()
        val dir = folder.newFolder("server")
        // Maps the advertising id gaid-1 to cha and sub, which the task is expected to turn into
        // channel and subChannel.
        File(dir, "attribution.json").writeText("""{"gaid-1":{"cha":"dsp_net","sub":"campaign_9"}}""")
        val server = startStandIn(app, dir)
        try {
            val task = DspAttributionTask().also { it.historyMap = collect }
            task.requestAttribution("gaid-1")
            assertTrue(await { found.isNotEmpty() })
            assertEquals("dsp_net", found[0].channel)
            assertEquals("campaign_9", found[0].subChannel)
            // A later launch restores the stored answer without asking again.
            assertEquals("dsp_net", DspAttributionTask().also { it.loadCached() }.attributionData.channel)
        } finally {
            server.stop()
        }
    }
}
