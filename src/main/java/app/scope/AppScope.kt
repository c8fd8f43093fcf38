/*
 * Provides one app-wide coroutine scope on the IO dispatcher, built lazily. Its SupervisorJob
 * keeps a failing child from cancelling its siblings.
 */
package app.scope

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppScope {
    private val appJob = SupervisorJob()

    private val scopeHolder by lazy {
        CoroutineScope(
            Dispatchers.IO
                    + CoroutineName("xmedia_io_thread_dispatcher")
                    + appJob
        )
    }

    // 提供统一作用域访问
    fun getScope(): CoroutineScope = scopeHolder
}
