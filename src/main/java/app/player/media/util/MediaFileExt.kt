package app.player.media.util

import java.io.File

// Extension forms of MediaUtilsKt's file and list helpers, for the callers that use them so.

fun File?.isRegularFile(): Boolean = MediaUtilsKt.isRegularFile(this)

fun <T> List<T>.splitList(size: Int): List<List<T>> = MediaUtilsKt.splitList(this, size)
