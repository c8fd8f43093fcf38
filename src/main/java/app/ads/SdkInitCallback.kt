/*
 * Last step of ad setup: it marks AdManager initialized, which unblocks its load and show calls.
 */
package app.ads

import android.content.Context
import com.mopub.common.SdkInitializationListener

class SdkInitCallback(private val context: Context) : SdkInitializationListener {
    override fun onInitializationFinished() {
        AdManager.initialized = true
    }
}
