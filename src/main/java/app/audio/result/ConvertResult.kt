package app.audio.result

/** The end of a conversion: status 1 is success, below 0 a failure; message tells which. */
open class ConvertResult(@JvmField val status: Int, @JvmField val message: String, @JvmField val usedTime: Long)
