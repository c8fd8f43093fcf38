/*
 * Declares what the feedback screens need from the host app: a way to open the feedback page with
 * where it came from and optional details, web pages, banner and branding texts, callbacks as
 * feedback fragments are created and destroyed, and the parameters feedback is uploaded with.
 */
package common.feedback

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import com.dorverel.transfer.feature.feedback.network.UploadParams

/**
 * The app's side of the feedback screens: how to open them, and where feedback is sent.
 */
interface FeedbackNavigation {
    val isFeatureEnabled: Boolean

    /**
     * Only activity and from must be given; Kotlin callers get the defaults for the rest.
     */
    fun openFeedback(
        activity: Activity,
        from: String,
        extra: String? = null,
        isSlideFile: Boolean? = false,
        errorCode: Int? = null,
        source: String? = null
    )

    fun openWebPage(url: String, title: String)
    fun shouldShowBanner(): Boolean
    fun getChannelName(): String
    fun getSubtitle(): String
    fun getLogoDrawable(): Drawable?
    fun getBannerText(): String
    fun onLogout()
    fun onFragmentCreated(activity: Activity, fragment: Fragment)
    fun onFragmentDestroyed(activity: Activity, fragment: Fragment)
    fun buildFeedbackUploadParams(): UploadParams
}
