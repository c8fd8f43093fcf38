package transfer.core.send.profile

/**
 * Totals of the transfers with one peer, kept by SendProfileViewModel: files and bytes, percent
 * done, speed in bytes per tick and the ticks left, and whether progress has stalled too long.
 */
class SendProfile {
    var count = 0
    var finishedCount = 0
    var lastFinishedCount = 0
    var totalSize = 0L
    var currentSize = 0L
    var lastCurrentSize = 0L
    var percent = 0
    var lastActiveTime = 0L
    var timeout = false
    var updateCount = 0L
    var speed = 0L
    var remainingTime = 0L

    // The names the transfer and finish pages read these totals by. Time is in ticks (seconds)
    // in which bytes moved, as speed is.
    val totalCount get() = count
    val sentCount get() = finishedCount
    val transferredSize get() = currentSize
    val progress get() = percent
    val leftTime get() = remainingTime
    val usedTime get() = updateCount
    val size get() = currentSize
    val duration get() = updateCount
}
