package app.player.transform

import java.io.File

object AudioTitles {
    /** The title a file is shown under as audio: its name without the extension. */
    @JvmStatic
    fun fromPath(path: String?): String = File(path ?: "").nameWithoutExtension
}
