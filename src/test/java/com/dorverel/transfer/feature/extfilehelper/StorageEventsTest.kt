/*
 * Drives storage broadcasts through the receiver the manifest registers, the save-location dialog
 * inside a fragment, and the fallback when the stored save path cannot be used. StorageHelper's
 * page listeners and save path, and AppHelper's cached path, are shared state that each test sets
 * up itself.
 */
package com.dorverel.transfer.feature.extfilehelper

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.storage.StorageHelper
import app.util.AppHelper
import com.elvino.transfer.dialog.SdcardDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Storage: a card mounted or ejected refreshes the pages; the save-location dialog saves a choice. */
@RunWith(RobolectricTestRunner::class)
class StorageEventsTest {

    @Test
    fun mountAndEjectRefreshThePages() {
        var refreshed = 0
        // Each refresh of the registered pages bumps the counter; the listener is removed at the
        // end so later tests are not affected.
        StorageHelper.pages.add { refreshed++ }
        StorageHelper.savePath = "/storage/old-card"
        val app = RuntimeEnvironment.getApplication()
        val mounted = Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/card"))
        // The manifest registers the receiver for the card's broadcasts; the system calls it so.
        val receivers = shadowOf(app).getReceiversForIntent(mounted)
        assertEquals(listOf(MediaMountedReceiver::class.java), receivers.map { it.javaClass })
        receivers[0].onReceive(app, mounted)
        // A mounted card clears the stored save path.
        assertNull(StorageHelper.savePath)
        receivers[0].onReceive(app, Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/card")))
        // One refresh for the mount and one for the eject.
        assertEquals(2, refreshed)
        StorageHelper.pages.clear()
    }

    @Test
    fun saveLocationDialogSavesTheChoice() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = Fragment()
        // commitNow attaches the fragment at once, so the dialog can use its child fragment
        // manager.
        activity.supportFragmentManager.beginTransaction().add(fragment, "page").commitNow()
        var done = false
        SdcardDialog.show(activity, fragment, "setting") { done = true }
        // Lets pending main-thread work, such as the dialog's transaction, run before the lookup
        // by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (fragment.childFragmentManager.findFragmentByTag("sdcard_dialog") as SdcardDialog).dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(done)
        assertEquals(AppHelper.getDefaultDisplayPath(), AppHelper.getDisplaySavePath())
    }

    @Test
    fun unwritableSavePathFallsBackUnderTheKeyThatIsRead() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("spfile", 0)
        // A path under /proc that cannot be written to, with a display name that must be replaced.
        prefs.edit().putString("save_path", "/proc/none").putString("display_save_path", "Gone").commit()
        // Clears the cached value so getSavePath reads the preference again.
        AppHelper.savePath = null
        assertEquals(AppHelper.getDefaultSavePath(), AppHelper.getSavePath())
        assertEquals(AppHelper.getDefaultDisplayPath(), prefs.getString("display_save_path", ""))
    }
}
