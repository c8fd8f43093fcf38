package app.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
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

    /** A Uri another app can read the file by: the app's file provider from Android 7 on. */
    fun getFileUri(context: Context, path: String): Uri =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(context, FileOpener.AUTHORITY, File(path))
        else Uri.fromFile(File(path))
}
