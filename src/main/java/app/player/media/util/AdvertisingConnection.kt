package app.player.media.util

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A connection to the advertising-id service; getBinder waits (off the main thread) until it is
 * connected. The listener, if given, hears of the connection too.
 */
class AdvertisingConnection(private val listener: ServiceConnection?) : ServiceConnection {

    private val binders = LinkedBlockingQueue<IBinder>(1)

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        binders.offer(service)
        listener?.onServiceConnected(name, service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        listener?.onServiceDisconnected(name)
    }

    fun getBinder(): IBinder =
        binders.poll(10, TimeUnit.SECONDS) ?: throw IllegalStateException("advertising id service not connected")
}
