/*
 * Counts named user actions by adding one to a shared event counter per report.
 */
package e.a.a.a.a.c.util

import app.stats.counter.EventCounter

object ActionReporter {

    @JvmStatic
    fun report(action: String) {
        EventCounter.instance.increase(action, 1L)
    }

}
