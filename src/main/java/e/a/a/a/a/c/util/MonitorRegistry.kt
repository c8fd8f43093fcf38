/*
 * Keeps one shared registry that maps ids to TimeMonitor instances. It creates each monitor on its
 * first request and returns that same monitor afterwards.
 */
package e.a.a.a.a.c.util

import app.main.modules.base.support.util.LazyUtils

class MonitorRegistry {

    companion object {
        @JvmStatic val instance: MonitorRegistry
                by LazyUtils.lazy(initializer = ::MonitorRegistry)
    }

    @JvmField var monitors: HashMap<String, TimeMonitor> = HashMap()

    fun getMonitor(id: String, logLevel: Int): TimeMonitor {
        var monitor = monitors[id]
        // A monitor that already exists is returned as it is, so a later call's logLevel is
        // ignored.
        if (monitor == null) {
            monitor = TimeMonitor(id, logLevel)
            monitors[id] = monitor
        }
        return monitor
    }

}
