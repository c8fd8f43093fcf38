package app.audio.detach

import app.audio.result.ConvertResult

/** The result of detaching a video's audio. */
class DetachResult(status: Int, message: String, usedTime: Long) : ConvertResult(status, message, usedTime)
