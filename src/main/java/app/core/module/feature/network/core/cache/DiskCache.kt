package app.core.module.feature.network.core.cache

import java.io.File

/** The HTTP response cache on disk, in its own folder. */
class DiskCache(val directory: File) {
    fun init() {
        directory.mkdirs()
    }
}
