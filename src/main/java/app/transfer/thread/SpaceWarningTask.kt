/*
 * Shows a toast with the receiver_space_not_enough string, using the context from ResourceUtils.
 */
package app.transfer.thread

import app.util.ResourceUtils
import com.dorverel.share.transfer.R
import e.a.a.a.a.c.util.ToastUtils
import kotlinx.coroutines.CoroutineScope

class SpaceWarningTask(private val scope: CoroutineScope) {

    fun run() {
        ToastUtils.show(R.string.receiver_space_not_enough, ResourceUtils.getContext(), 0)
    }
}
