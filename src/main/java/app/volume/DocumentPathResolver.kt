package app.volume

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract

/** Turns a storage document Uri into the file path it stands for. */
object DocumentPathResolver {

    /** The path of an external-storage document ("primary:dir/file"), or null for other Uris. */
    @JvmStatic
    fun resolve(context: Context, uri: Uri): String? {
        if (!DocumentsContract.isDocumentUri(context, uri)) return null
        if (uri.authority != "com.android.externalstorage.documents") return null
        val parts = DocumentsContract.getDocumentId(uri).split(":", limit = 2)
        if (parts.size < 2 || !parts[0].equals("primary", ignoreCase = true)) return null
        return Environment.getExternalStorageDirectory().path + "/" + parts[1]
    }

    @JvmStatic
    fun getRealPath(context: Context, uri: Uri): String? = resolve(context, uri)

    /** The key a video's history is kept under: its local path, or the URL of an online one. */
    @JvmStatic
    fun buildLocalPath(type: Int, url: String?): String? =
        if (type == 0 && url != null && url.startsWith("file://")) Uri.parse(url).path else url

    /** A file on this device, played straight from its path. */
    @JvmStatic
    fun isLocalSource(path: String?): Boolean =
        path != null && (path.startsWith("/") || path.startsWith("file://") || path.startsWith("content://"))
}
