package com.elvino.transfer.model

/** A file the app lists, selects and sends. */
abstract class BaseFile {
    abstract val filePath: String

    /** The kind the transfer statistics count: 0 app, 1 audio, 2 video, 3 photo, 4 other. */
    val fileType: Int
        get() = when (this) {
            is ApkFile -> 0
            is AudioFile -> 1
            is VideoFile -> 2
            is PhotoFile -> 3
            else -> 4
        }
}
