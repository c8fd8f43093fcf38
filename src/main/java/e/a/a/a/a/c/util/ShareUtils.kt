/*
 * Sends a file through the system share chooser, optionally limited to one target package. The
 * intent carries a player-specific extra, and its type comes from MimeTypes based on the path.
 */
package e.a.a.a.a.c.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import java.io.File

object ShareUtils {

    fun shareFile(context: Context, filePath: String, authority: String, title: String, packageName: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        if (packageName != null) {
            shareIntent.setPackage(packageName)
        }
        shareIntent.putExtra("extra_share_from_player_base", true)
        val file = File(filePath)
        // From Android N on, the file goes out as a FileProvider content URI. The authority must
        // match a declared provider, and the file must lie inside that provider's configured
        // paths.
        val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, authority, file)
        } else {
            Uri.fromFile(file)
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        shareIntent.type = MimeTypes.getMimeType(filePath)
        val chooser = Intent.createChooser(shareIntent, title)
        // NEW_TASK is set so that the chooser can start from a Context that is not an Activity.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
