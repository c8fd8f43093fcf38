/*
 * Checks that Home's companion row opens a page that lists, per tab, only the video and music
 * files the companion app's provider reports. The test writes sample files into Download and puts
 * them in the companion object's `files`. It installs a fake package carrying the authority that
 * PullUpManager names, and registers CompanionProvider under that authority. After launch it taps
 * the row and polls the page's sub-fragment adapters until each tab shows the expected names.
 */
package com.elvino.transfer.other

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.media.scan3.PullUpManager
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.whatsapp.runUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The companion video app's files, from Home's row: its provider's videos and music are listed. */
@RunWith(RobolectricTestRunner::class)
class CompanionFilesTest {

    /** The companion's provider: a row per file, its path in _data. */
    class CompanionProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, projection, selection and sort, so every query gets every entry of
         * `files`, gone.mp4 included; the ALL check therefore expects the page itself to drop both
         * the missing file and the .txt.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("_data")).apply { files.forEach { addRow(arrayOf(it.path)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun companionPageListsItsVideosAndMusic() {
        val dir = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }
        // The three named files are written with their own names as content; gone.mp4 is only a
        // path, so the provider reports a file that does not exist.
        files = listOf("clip.mp4", "song.mp3", "notes.txt").map { File(dir, it).apply { writeText(it) } } + File(dir, "gone.mp4")
        val authority = PullUpManager.providerAuthority
        // Installs a package under the companion's name whose single provider carries the
        // authority, so the package and its provider can be found; the ContentProvider itself is
        // bound separately two steps below.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = PullUpManager.companionPackage
            providers = arrayOf(ProviderInfo().also { it.authority = authority })
        })
        Robolectric.setupContentProvider(CompanionProvider::class.java, authority)
        val (activity, host) = launchPastSplash()

        // A second of main-looper time passes before the tap, past the start-up window in which
        // Home ignores taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.vdmHri).performClick()
        // Returns null until the page, the tab's sub-fragment and its list all exist, so runUntil
        // keeps polling through the load instead of failing on a null; otherwise it gives the
        // names of the adapter's BaseFile items and skips items of any other type.
        fun shown(tab: String): List<String>? {
            val page = (host.childFragmentManager.primaryNavigationFragment as? CategoryOther01Fragment)
                ?.childFragmentManager?.fragments?.filterIsInstance<CategoryOther01SubFragment>()
                ?.firstOrNull { it.tabName == tab } ?: return null
            val list = page.view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return null
            return (list.adapter as CategoryOther01Adapter).adapterModelList.filterIsInstance<BaseFile>().map { File(it.filePath).name }
        }
        // ALL is sorted before comparing because the provider's row order need not survive; MUSIC
        // holds one name, so order cannot matter there.
        runUntil { shown(CategoryOther01Fragment.ALL)?.sorted() == listOf("clip.mp4", "song.mp3") }
        runUntil { shown(CategoryOther01Fragment.MUSIC) == listOf("song.mp3") }
    }

    companion object {
        /**
         * Robolectric creates CompanionProvider itself, so the test hands it the list through this
         * static, which keeps the last value after the test.
         */
        var files = listOf<File>()
    }
}
