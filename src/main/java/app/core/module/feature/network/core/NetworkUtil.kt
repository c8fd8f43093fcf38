/*
 * Process-wide request settings: a signing key, a callback and the app's cache directory.
 */
package app.core.module.feature.network.core

import app.common.CommonEnv
import java.io.File

/** The request layer's global settings. */
object NetworkUtil {
    @JvmField var signKey: String? = null
    @JvmField var callback: NetworkCallback? = null

    @JvmStatic
    fun getCacheDir(): File = CommonEnv.context.cacheDir
}
