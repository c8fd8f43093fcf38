package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.app.AlertDialog
import android.content.Context
import java.io.File

/**
 * Picks a file with one of the given extensions: lists the folders and such files of a folder,
 * starting at startDir (the storage root when that is empty or gone), the current file marked;
 * a folder opens, ".." goes up, a file is handed to onPicked.
 */
class FileSelectorDialog(
    private val context: Context,
    private val startDir: String,
    private val currentPath: String?,
    private val extensions: Array<String>,
    private val onPicked: (File) -> Unit
) {
    fun show() {
        val start = File(startDir)
        open(if (startDir.isNotEmpty() && start.isDirectory) start else context.getExternalFilesDir(null)?.parentFile ?: context.filesDir)
    }

    private fun open(dir: File) {
        val entries = (dir.listFiles() ?: emptyArray())
            .filter { it.isDirectory || extensions.any { ext -> it.name.endsWith(".$ext", true) } }
            .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
        val parent = dir.parentFile
        val names = (if (parent != null) listOf("..") else emptyList()) +
            entries.map { if (it.isDirectory) it.name + "/" else if (it.path == currentPath) "✓ " + it.name else it.name }
        AlertDialog.Builder(context)
            .setTitle(dir.path)
            .setItems(names.toTypedArray()) { _, which ->
                val index = if (parent != null) which - 1 else which
                when {
                    index < 0 -> open(parent!!)
                    entries[index].isDirectory -> open(entries[index])
                    else -> onPicked(entries[index])
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
