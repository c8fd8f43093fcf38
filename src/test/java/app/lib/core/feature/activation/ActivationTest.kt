/*
 * Starts the local server from an empty folder, runs Activation against the app's server URL, and
 * waits until a did appears in TrackPrefs. It then checks that the did is 32 characters long and
 * that the public request params carry the saved did and abslot.
 */
package app.lib.core.feature.activation

import app.around.await
import app.around.startStandIn
import app.core.module.feature.network.api.NetworkManagerApi
import app.main.module.feature.network.request.ApiServiceFactory
import app.track.info.TrackPrefs
import app.util.AppHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Device activation: the sign-in request of RequestFactory gets the device its did from the server. */
@RunWith(RobolectricTestRunner::class)
class ActivationTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun signInGivesTheDeviceItsDid() {
        val app = RuntimeEnvironment.getApplication()
        val server = startStandIn(app, folder.newFolder("server"))
        try {
            Activation.start(ApiServiceFactory.serverUrl(app))
            // prefs is read with !! in the wait below, so init runs first.
            TrackPrefs.init()
            // A missing did and an empty one are treated alike, so polling goes on until the
            // server's answer has been saved.
            assertTrue(await { !TrackPrefs.prefs!!.getString("did", null).isNullOrEmpty() })
            assertEquals(32, TrackPrefs.prefs!!.getString("did", null)!!.length)
            // The public params every request (feedback too) carries now hold what activation saved.
            val params = AppHelper.getService(NetworkManagerApi::class.java).getParams()
            assertEquals(TrackPrefs.prefs!!.getString("did", null), params["did"])
            // abslot is compared as stored, whatever it holds.
            assertEquals(TrackPrefs.prefs!!.getString("abslot", null), params["abslot"])
        } finally {
            server.stop()
        }
    }
}
