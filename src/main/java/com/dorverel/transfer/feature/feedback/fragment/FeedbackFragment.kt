/*
 * On submit, reads the form and shows a loading dialog. With a picture, it first asks the server
 * for an upload URL, PUTs the picture's bytes there, and then sends the form with that URL. With
 * no picture, or when an upload step fails, the form goes with no image. The outcome closes the
 * dialog, shows a toast and goes back on success; imageUri and loadingDialog are the state shared
 * by the picker, submit and finish.
 */
package com.dorverel.transfer.feature.feedback.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.ui.dialog.LoadingDialog2
import app.main.module.feature.network.client.callback.RequestListener
import com.dorverel.transfer.feature.feedback.R
import com.dorverel.transfer.feature.feedback.activity.FAQActivity
import com.dorverel.transfer.feature.feedback.model.CheckUploadEntity
import com.dorverel.transfer.feature.feedback.model.FeedbackDataEntity
import com.dorverel.transfer.feature.feedback.network.FeedbackRequest
import com.dorverel.transfer.feature.feedback.network.GetUploadUrlRequest
import com.dorverel.transfer.feature.feedback.widget.FeedbackImageView
import com.dorverel.transfer.library.base.entity.BaseRequestEntity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * The feedback form: a message, a contact and an optional picture. The picture is uploaded to a
 * URL the server hands out, then the form is sent with that URL and the arguments it was opened
 * with (from, file_path, is_slide_file, error_code, source).
 */
class FeedbackFragment : Fragment(R.layout.feedback_fragment) {

    private var imageUri: Uri? = null
    private var loadingDialog: LoadingDialog2? = null

    /**
     * A cancelled pick gives null and keeps any picture picked earlier.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            imageUri = uri
            view?.findViewById<FeedbackImageView>(R.id.ivFeedbackImage)?.setImageURI(uri)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.ivFeedbackImage).setOnClickListener { pickImage.launch("image/*") }
        view.findViewById<View>(R.id.btnFeedbackSubmit).setOnClickListener { submit() }
        view.findViewById<View>(R.id.tvFeedbackFaq).setOnClickListener {
            startActivity(Intent(requireContext(), FAQActivity::class.java).putExtras(arguments ?: Bundle()))
        }
    }

    private fun submit() {
        val root = view ?: return
        val msg = root.findViewById<EditText>(R.id.etFeedbackMessage).text.toString().trim()
        val contact = root.findViewById<EditText>(R.id.etFeedbackContact).text.toString().trim()
        // The dialog is dismissed in finish, which send's callbacks reach on both success and
        // failure.
        loadingDialog = LoadingDialog2(requireContext()).also { it.show() }
        val uri = imageUri
        if (uri == null) {
            send(msg, contact, mutableListOf())
        } else {
            upload(uri) { url -> send(msg, contact, if (url == null) mutableListOf() else mutableListOf(url)) }
        }
    }

    private fun upload(uri: Uri, done: (String?) -> Unit) {
        // Reads the whole picture into memory; a null stream or an IOException gives null, and the
        // form then goes without an image.
        val bytes = try {
            requireContext().contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: IOException) {
            null
        }
        if (bytes == null) {
            done(null)
            return
        }
        val main = Handler(Looper.getMainLooper())
        // The name sent with the URL request is the URI's last path segment, or "image" when it
        // has none.
        GetUploadUrlRequest.getUploadUrlRequest(uri.lastPathSegment ?: "image",
            object : RequestListener<BaseRequestEntity<CheckUploadEntity>> {
                override fun onSuccess(result: BaseRequestEntity<CheckUploadEntity>) {
                    val url = result.data?.url
                    // Status 1 counts as success here, as in send; any other status, or a missing
                    // or empty URL, ends the upload without an image.
                    if (result.status != 1 || url.isNullOrEmpty()) {
                        done(null)
                        return
                    }
                    val put = Request.Builder().url(url)
                        .put(bytes.toRequestBody("image/*".toMediaTypeOrNull())).build()
                    // OkHttp calls back on its own thread, so both outcomes are posted to the main
                    // looper before done sends the form.
                    OkHttpClient().newCall(put).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            main.post { done(null) }
                        }

                        override fun onResponse(call: Call, response: Response) {
                            val uploaded = response.isSuccessful
                            // Only the status is read, so the response is closed at once; any
                            // non-2xx status counts as a failed upload.
                            response.close()
                            main.post { done(if (uploaded) url else null) }
                        }
                    })
                }

                override fun onFailure(code: Int, message: String?) {
                    done(null)
                }
            }).execute()
    }

    private fun send(msg: String, contact: String, images: MutableList<String>) {
        val data = mutableMapOf<String, String>()
        // Each non-null argument is sent as text through toString, under its own key;
        // is_slide_file true goes as "true".
        arguments?.let { args ->
            for (key in args.keySet()) {
                args.get(key)?.let { data[key] = it.toString() }
            }
        }
        FeedbackRequest.newFeedbackRequest(msg, contact, images, data,
            object : RequestListener<BaseRequestEntity<FeedbackDataEntity>> {
                override fun onSuccess(result: BaseRequestEntity<FeedbackDataEntity>) {
                    finish(result.status == 1)
                }

                override fun onFailure(code: Int, message: String?) {
                    finish(false)
                }
            }).execute()
    }

    private fun finish(sent: Boolean) {
        loadingDialog?.dismiss()
        // If the view is already destroyed, the fragment is gone, so there is no toast and no back
        // press; the dialog is still dismissed first.
        if (view == null) return
        Toast.makeText(requireContext(), if (sent) R.string.feedback_sent else R.string.feedback_failed, Toast.LENGTH_SHORT).show()
        if (sent) {
            requireActivity().onBackPressed()
        }
    }
}
