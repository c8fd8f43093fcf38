/*
 * Signs the device in with the activation server given to start. It builds a RequestConfig with
 * three api paths and a sign-in callback, stores it in ConfigManager, then sends one sign-in
 * request whose listener turns the server's reply into a call on that callback. A good reply
 * writes did, abslot and country into TrackPrefs. Any failure, from the server or the transport,
 * ends in one warning log and writes nothing.
 */
package app.lib.core.feature.activation

import app.lib.core.feature.activation.callback.config.Builder
import app.lib.core.feature.activation.callback.config.SigninCallback
import app.lib.core.feature.activation.manager.ConfigManager
import app.lib.core.feature.activation.request.RequestException
import app.lib.core.feature.activation.request.RequestFactory
import app.lib.core.feature.activation.request.SigninRequest
import app.lib.core.feature.network.builder.DataRequest
import app.lib.core.feature.network.builder.listener.RequestListener
import app.track.info.TrackPrefs
import app.util.AppHelper
import com.dorverel.transfer.feature.activation.publish.entity.SigninEntity
import com.dorverel.transfer.library.base.entity.BaseRequestEntity

/**
 * Device activation at start: signs the device in with the activation server, which answers with
 * its did, A/B slot and country; the country then goes with every request (TrackPrefs "country").
 */
object Activation {

    @JvmStatic
    fun start(server: String) {
        // Only baseUrl, the three paths and signinCallback are set here; paramProvider and
        // didCallback are left null.
        val config = Builder().apply {
            baseUrl = server
            apiPath = "api/dev/device/signin"
            apiPathAlt = "api/dev/device/did"
            apiPathOther = "api/dev/device/info"
            signinCallback = object : SigninCallback {
                override fun onSuccess(result: SigninEntity) {
                    // init runs before prefs is read because prefs is dereferenced with !!, which
                    // throws if it is still null.
                    TrackPrefs.init()
                    TrackPrefs.prefs!!.edit()
                        .putString("did", result.did)
                        .putString("abslot", result.abslot)
                        .putString("country", result.ipcountry)
                        .apply()
                }

                override fun onError(e: Exception) {
                    AppHelper.logWarnWithThrowable("Activation", "sign-in failed", e)
                }
            }
        }.build()
        // The config is stored in the shared ConfigManager before the request is built, so it is
        // in place while the request runs.
        ConfigManager.INSTANCE().requestConfig = config
        // The listener unwraps the server's envelope: only status 1 with non-null data counts as
        // success. Status 1 without data, or any other status, becomes a RequestException carrying
        // that status and msg.
        val builder = RequestFactory.createRequest(50000, null, object : RequestListener<BaseRequestEntity<SigninEntity>> {
            override fun onSuccess(result: BaseRequestEntity<SigninEntity>) {
                val data = result.data
                if (result.status == 1 && data != null) {
                    config.signinCallback.onSuccess(data)
                } else {
                    config.signinCallback.onError(RequestException(result.status, result.msg))
                }
            }

            // Transport failures carry the HTTP code or a negative local code and go down the same
            // error path as a rejected sign-in.
            override fun onFailure(code: Int, message: String?) {
                config.signinCallback.onError(RequestException(code, message))
            }
        })
        // Only the raw builder type is checked at run time; the generic argument of the cast is
        // not.
        @Suppress("UNCHECKED_CAST")
        SigninRequest(builder as DataRequest.RequestBuilder<BaseRequestEntity<SigninEntity>>, null).execute()
    }
}
