/*
 * Builds a "WhatsApp Documents" folder with four files at set modification times and asks
 * MediaFileScanner for the grouped list of type 3. The expected result has two day groups, the
 * later day first, with the later file first within a day. The .jpg, though newest, is not listed.
 */
package com.dorverel.transfer.feature.mediadata

import android.os.Environment
import app.media.scan3.MediaFileLoader
import app.media.scan3.MediaFileScanner
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.MediaFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** WhatsApp's documents are listed grouped by day, newest day first. */
@RunWith(RobolectricTestRunner::class)
class WhatsAppFilesTest {

    @Test
    fun documentsAreGroupedByDayNewestFirst() {
        val root = Environment.getExternalStorageDirectory()
        val dir = File(root, "WhatsApp/Media/WhatsApp Documents").apply { mkdirs() }
        // One day in milliseconds: 24 × 3600 × 1000 = 86 400 000.
        val day = 24 * 3600 * 1000L
        fun doc(name: String, time: Long) = File(dir, name).apply { writeText(name); setLastModified(time) }
        doc("old.pdf", 1_700_000_000_000L)
        doc("new.txt", 1_700_000_000_000L + 3 * day)
        doc("also-new.docx", 1_700_000_000_000L + 3 * day + 1000)
        doc("photo.jpg", 1_700_000_000_000L + 5 * day)

        val groups = ArrayList<FileGroup>()
        MediaFileScanner().collectGroupedFiles(3, groups, MediaFileLoader(RuntimeEnvironment.getApplication()),
            root.path, emptyList(), HashMap())
        // also-new.docx is 1000 ms later than new.txt on the same day, so it comes first; old.pdf,
        // three days earlier, forms its own group.
        assertEquals(listOf(listOf("also-new.docx", "new.txt"), listOf("old.pdf")),
            groups.map { group -> group.fileList.map { (it as MediaFile).name } })
    }
}
