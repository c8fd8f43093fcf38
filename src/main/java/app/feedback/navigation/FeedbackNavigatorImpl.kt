/*
 * Implements the feedback navigation contract. openFeedback routes to the feedback screen through
 * the activity's navigation host, while the feature flag, banner getters, web page, logout and
 * fragment hooks report false, empty values or do nothing. buildFeedbackUploadParams assembles
 * upload settings from the server URL and a log directory, creating that directory and caching the
 * log file in LogFileHolder on first use so later calls reuse it.
 */
package app.feedback.navigation

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import app.log.LogFileHolder
import app.main.module.feature.network.request.ApiServiceFactory
import com.dorverel.share.transfer.R
import com.dorverel.transfer.feature.feedback.network.UploadParams
import app.common.CommonEnv
import common.feedback.FeedbackNavigation
import java.io.File

class FeedbackNavigatorImpl : FeedbackNavigation {

    override val isFeatureEnabled: Boolean
        get() = false

    override fun openFeedback(
        activity: Activity,
        from: String,
        extra: String?,
        isSlideFile: Boolean?,
        errorCode: Int?,
        source: String?
    ) {
        // Optional arguments are written only when non-null, so the feedback screen can tell a
        // missing value from a default; file_path is always written, possibly as null.
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_to_feedbackFragment, Bundle().apply {
            putString("from", from)
            putString("file_path", extra)
            isSlideFile?.let {
                putBoolean("is_slide_file", it)
            }
            errorCode?.let {
                putInt("error_code", it)
            }
            if (source != null) {
                putString("source", source)
            }
        })
    }

    override fun openWebPage(url: String, title: String) {}

    override fun shouldShowBanner(): Boolean {
        return false
    }

    override fun getChannelName(): String {
        return ""
    }

    override fun getSubtitle(): String {
        return ""
    }

    override fun getLogoDrawable(): Drawable? {
        return null
    }

    override fun getBannerText(): String {
        return ""
    }

    override fun onLogout() {}

    override fun onFragmentCreated(activity: Activity, fragment: Fragment) {
    }

    override fun onFragmentDestroyed(activity: Activity, fragment: Fragment) {
    }

    override fun buildFeedbackUploadParams(): UploadParams {
        val appContext = CommonEnv.getContext()
        val uploadParams = UploadParams.Builder()
            .api("/api/feedback/feedback/add_feedback")
            .host(ApiServiceFactory.serverUrl(appContext))


        // Runs only while no log file is cached; if no directory is available the cache stays null
        // and the next call tries again.
        if (LogFileHolder.logFile == null) {
            // build type check: external storage is only used for debug builds
            val dir = if ("release" == "debug") {
                appContext.getExternalFilesDir(null)
            } else {
                // The two literals above never match, so the app-internal files directory is the
                // one used.
                appContext.filesDir
            }
            LogFileHolder.logFile = if (dir != null) {
                val tmp = File(dir, "plog")
                if (!tmp.exists()) {
                    tmp.mkdir()
                } else {
                    // A plain file named plog would block the directory, so it is deleted and
                    // recreated as a directory.
                    if (!tmp.isDirectory) {
                        Log.e("Env", "plog path is not dir")
                        tmp.delete()
                        tmp.mkdir()
                    }
                }
                File(tmp, "plog.txt")
            } else {
                null
            }
        }

        // The upload path is the plog directory, not the log file itself; with no log file it
        // falls back to an empty path.
        return uploadParams
            .path(LogFileHolder.logFile?.parent.orEmpty())
            .upLoadFileApi("/sapi/media/mw/upload_tmp")
            .build()
    }

}
