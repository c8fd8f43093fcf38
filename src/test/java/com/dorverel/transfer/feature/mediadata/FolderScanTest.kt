/*
 * Creates video files in three folders, runs FolderListUpdater over them, and compares the
 * published folder counts and the stored video paths, then repeats after a rename and a delete.
 */
package com.dorverel.transfer.feature.mediadata

import app.data.playlist.FolderListUpdater
import app.data.playlist.VideoDataManagerImpl
import app.media.video.VideoRepository
import com.dorverel.transfer.feature.mediadata.MediaTestFiles.settle
import com.dorverel.transfer.feature.mediadata.MediaTestFiles.video
import com.dorverel.transfer.feature.mediadata.database.entity.VideoFolderInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job 2: folders scanned into the database, and the folder list published. */
@RunWith(RobolectricTestRunner::class)
class FolderScanTest {

    @Test
    fun foldersAreScannedAndRescannedAfterARenameAndADelete() {
        val a = video("Scan/Movies", "a.mp4")
        val b = video("Scan/Movies", "b.mkv")
        val c = video("Scan/Download", "c.mp4")
        val d = video("Scan/.secret", "d.mp4")
        // Neither the 100-byte file nor the text file is counted, so Movies holds 2.
        video("Scan/Movies", "tiny.mp4", size = 100)
        video("Scan/Movies", "notes.txt")
        val folders = listOf(a, c, d).map { it.parent!! }

        scan(folders)
        assertEquals(mapOf(a.parent to 2, c.parent to 1, d.parent to 1), publishedCounts(folders))
        assertEquals(setOf(a.path, b.path, c.path, d.path), storedPaths())
        // The row is looked up by the lowercased path, and the video in the .secret folder must be
        // marked hidden.
        assertEquals(1, io { VideoRepository.videoInfoDao.getByPath(d.path.lowercase()) }!!.isHidden)

        val renamed = File(b.parent, "b2.mkv").also { b.renameTo(it) }
        c.delete()
        scan(folders)
        // The Download folder, left without videos, drops out of the published list, and the
        // renamed file replaces b.
        assertEquals(mapOf(a.parent to 2, d.parent to 1), publishedCounts(folders))
        assertEquals(setOf(a.path, renamed.path, d.path), storedPaths())
    }

    private fun scan(folders: List<String>) {
        io { FolderListUpdater(folders.toMutableSet()).updateFolderList() }
        settle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun publishedCounts(folders: List<String>) =
        (VideoDataManagerImpl.pendingLiveData.value as List<VideoFolderInfo>)
            .filter { it.path in folders }.associate { it.path to it.videoCount }

    /**
     * Only paths containing /Scan/ are kept, so rows outside the folders made here are ignored.
     */
    private fun storedPaths() =
        io { VideoRepository.videoInfoRepository.getAll() }.mapNotNull { it.path }.filter { "/Scan/" in it }.toSet()

    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
