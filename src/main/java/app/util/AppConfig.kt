package app.util

import android.os.Environment
import java.io.File

/** What the file rows show under a file's name. */
object AppConfig {

    /** The folder a file is in, from the storage root ("Download", "DCIM/Camera"). */
    fun getDescription(path: String): String? {
        val parent = File(path).parent ?: return null
        val root = Environment.getExternalStorageDirectory().path
        return if (parent.startsWith(root)) parent.removePrefix(root).trimStart('/') else parent
    }

    /** The same for a file given by its name or path. */
    fun describe(fileName: String): String? = getDescription(fileName)
}
