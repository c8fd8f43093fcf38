/*
 * Mutable pair of a start time and a count-down length, both in milliseconds.
 */
package e.a.a.a.a.c.sleeptimer

data class SleepTime(var startTime: Long, var countDownDuration: Long)
