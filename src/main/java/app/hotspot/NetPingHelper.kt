/*
 * Runs a shell ping on a background-priority HandlerThread, so work posted to the handler runs on
 * that thread one task at a time. One shared PingTask pings host three times and treats exit code
 * 0 as reachable. It then posts its type label paired with that flag to pingResult, and the
 * elapsed time goes into the shared startTime field.
 */
package app.hotspot

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import app.util.AppHelper as ApplicationUtils
import com.elvino.transfer.base.SafeMutableLiveData

/** 使用 handler thread ping */
internal object NetPingHelper {
    val thread = HandlerThread("demo-handler-thread", Process.THREAD_PRIORITY_BACKGROUND).apply { start() }
    val handler = Handler(thread.looper)
    val pingTask = PingTask()
    val pingResult = SafeMutableLiveData<Pair<String, Boolean>>()//ping结果
    var paused = false//ping是否暂停pause
    private var startTime: Long = 0

    /** The host pinged; the setting app.ping.host points it elsewhere, such as this machine under test. */
    val host: String = System.getProperty("app.ping.host") ?: "www.google.com"

    /** ping类 */
    class PingTask : Runnable {
        var type = ""

        override fun run() {
            startTime = SystemClock.elapsedRealtime()//ping开始时间

            var isCallUsable = false
            try {
                val process = Runtime.getRuntime().exec("ping -c 3 $host")
                val exitValue = process.waitFor()//运行ping结果
                isCallUsable = (exitValue == 0)//ping www.google.com正常
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val usedTime = SystemClock.elapsedRealtime() - startTime//ping耗用时间
            // paused is checked only after the blocking ping has returned, so pausing during a
            // ping still suppresses that ping's result.
            if (!paused) {
                ApplicationUtils.logDebug("HandlerThreadHelper",
                    "Ping $host ,type:$type ,isNetPingUsable:$isCallUsable ,usedTime: $usedTime /ms")
                pingResult.postValue(type to isCallUsable)//ping结果
            }

        }

    }
}
