package com.elvino.transfer.model

/** A file the app lists, selects and sends. */
abstract class BaseFile {
    abstract val filePath: String
}
