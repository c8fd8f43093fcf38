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
}
