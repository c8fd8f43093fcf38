package com.dorverel.transfer.feature.mediadata

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import app.scope.AppScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test helpers: video files on the shadowed storage, waiting for background work, a MediaStore. */
object MediaTestFiles {

    /** A file of the given size (big enough not to count as a small file). */
    fun video(folder: String, name: String, size: Int = 20_000): File {
        val dir = File(Environment.getExternalStorageDirectory(), folder).apply { mkdirs() }
        return File(dir, name).apply { writeBytes(ByteArray(size)) }
    }

    /** Waits for the coroutines launched on the app scope, then runs the main looper. */
    fun settle() {
        runBlocking { AppScope.getScope().coroutineContext[Job]!!.children.toList().joinAll() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** MediaStore's video table as the "media" provider: _ID to file path. */
    val mediaStore = mutableMapOf<String, String>()

    fun registerMediaStore() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
    }

    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
            val cursor = MatrixCursor(arrayOf("_id", "_data"))
            args?.firstOrNull()?.let { id -> mediaStore[id]?.let { cursor.addRow(arrayOf(id, it)) } }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
