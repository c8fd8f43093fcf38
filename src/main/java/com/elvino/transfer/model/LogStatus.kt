package com.elvino.transfer.model

/** A line of the connection debug log. */
data class LogStatus(val message: String?, val value: Int = 0)
