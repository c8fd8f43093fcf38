package app.around

import android.content.Context
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.io.File

/** Starts the stand-in server in [dir] and points the app's server setting at it. */
fun startStandIn(context: Context, dir: File): StandInServer = StandInServer(dir).also {
    val url = it.start()
    context.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("base_url", url).commit()
}

/** Runs the main looper until [done] holds, for at most [millis]. */
fun await(millis: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return done()
}
