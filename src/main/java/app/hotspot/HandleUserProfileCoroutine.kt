package app.hotspot

import app.transfer.protocol.ProtocolState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HandleUserProfileCoroutine(private val scope: CoroutineScope) {

    fun run() {
        scope.launch(Dispatchers.IO) {
            UserProfileDelayCoroutine().run()
        }
    }

    class UserProfileDelayCoroutine {
        suspend fun run() {
            // wait one second once if the protocol state is not ready yet
            if (!ProtocolState.isReady) {
                // This waits a single second without re-checking, so it can finish while
                // ProtocolState is still not ready.
                delay(1000)
            }
        }
    }
}
