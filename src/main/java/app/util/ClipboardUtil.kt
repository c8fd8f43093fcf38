/*
 * Puts text on the system clipboard, via ResourceUtils' context.
 */
package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** The system clipboard. */
object ClipboardUtil {
    @JvmStatic
    fun copyToClipboard(text: String) {
        val clipboard = ResourceUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip replaces any previous one; "text" is only its label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
