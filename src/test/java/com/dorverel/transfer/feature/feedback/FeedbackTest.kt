/*
 * Fills the feedback form in a real FeedbackActivity, optionally attaches a picture through the
 * activity result the image button asks for, submits, and checks what the local server received.
 * Each test starts its own server in a temporary folder and the @After stops it.
 */
package com.dorverel.transfer.feature.feedback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import app.around.await
import app.around.startStandIn
import com.dorverel.transfer.feature.feedback.activity.FeedbackActivity
import com.dorverel.transfer.feature.feedback.fragment.FeedbackFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.io.File

/** Feedback: the form FeedbackActivity hosts reaches the feedback server, with an uploaded picture. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StandInServer

    @After
    fun stop() = server.stop()

    /**
     * Extras go onto the launch intent before setup, so the form sees them on creation; with an
     * image, the picker request started by the click is answered with a content URI whose stream
     * yields the given bytes.
     */
    private fun send(message: String, contact: String, extras: Intent.() -> Unit = {}, image: ByteArray? = null): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).apply(extras)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.etFeedbackMessage).setText(message)
        activity.findViewById<EditText>(R.id.etFeedbackContact).setText(contact)
        if (image != null) {
            activity.findViewById<android.view.View>(R.id.ivFeedbackImage).performClick()
            // The click's pending request is taken so the result goes back with its own request
            // code.
            val request = shadowOf(activity).nextStartedActivityForResult
            val uri = Uri.parse("content://feedback.test/shot.png")
            shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { image.inputStream() }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        activity.findViewById<android.view.View>(R.id.btnFeedbackSubmit).performClick()
        return activity
    }

    @Test
    fun twoFormsReachTheServer() {
        server = startStandIn(RuntimeEnvironment.getApplication(), folder.newFolder("server"))

        val first = send("video stops", "me@example.org", { putExtra("from", "player"); putExtra("error_code", 7) }, byteArrayOf(1, 2, 3, 4))
        assertTrue(await { server.feedbackForms.size == 1 })
        val form = server.feedbackForms[0]
        assertEquals("video stops", form["msg"])
        assertEquals("me@example.org", form["whatsappid"])
        // ext_content is JSON: the intent extras sit under data, the Int extra 7 arriving as the
        // string "7", and key "0" holds the upload's URL.
        val ext = org.json.JSONObject(form["ext_content"]!!)
        assertEquals("player", ext.getJSONObject("data").getString("from"))
        assertEquals("7", ext.getJSONObject("data").getString("error_code"))
        // The URL's path, without its leading slash, names the stored file under the server's data
        // folder.
        val uploaded = File(server.dataDir, Uri.parse(ext.getString("0")).path!!.removePrefix("/"))
        assertTrue(uploaded.readBytes().contentEquals(byteArrayOf(1, 2, 3, 4)))
        // A successful submit finishes the activity.
        assertTrue(await { first.isFinishing })

        // An empty form is still posted: no msg field at all, and ext_content with an empty data
        // object.
        send("", "")
        assertTrue(await { server.feedbackForms.size == 2 })
        assertFalse(server.feedbackForms[1].containsKey("msg"))
        assertEquals("{\"data\":{}}", server.feedbackForms[1]["ext_content"])
    }

    @Test
    fun turnedFormStaysOneForm() {
        server = startStandIn(RuntimeEnvironment.getApplication(), folder.newFolder("server"))
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        // After a recreate the restored fragment must not be joined by a second one.
        controller.recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is FeedbackFragment })
    }
}
