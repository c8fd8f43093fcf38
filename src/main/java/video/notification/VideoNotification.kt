/*
 * Keeps a player notification in step with playback by listening to video events. Start and stop
 * swap the state icon and repost. A video change loads a 60 dp cover through Glide, then sets the
 * image and title and reposts. The manager, builder and remote views are set from outside, and
 * several calls dereference them with !!, so they must be set before events arrive.
 */
package video.notification

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.common.CommonEnv
import app.player.callback.VideoListener
import app.player.local.VideoInfo2
import app.player.media.util.MediaUtilsKt.dpToPxInt
import app.player.media.util.formatCoverId
import app.util.AppHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.player.ui.R
import com.dorverel.transfer.feature.player.ui.ui.VideoPlayerService
import e.h.a.m.c
import java.io.File

public class VideoNotification : VideoListener {

    var notificationManager: NotificationManager? = null
    var builder: NotificationCompat.Builder? = null

    var notification: Notification? = null
    var remoteViews: RemoteViews? = null

    /**
     * True after a notify call throws, and reset to false on the next successful post; it stays
     * unchanged while no manager is set.
     */
    var notifyFailed = false

    override fun onStart() {
        remoteViews!!.setImageViewResource(R.id.audio_notify_state, R.drawable.audio_ic_notify_start)
        updateNotification()
    }

    var imageTarget: SimpleTarget<Bitmap>? = null
    fun bindVideoInfo(videoInfo: VideoInfo2) {
        val imageSize: Int = dpToPxInt(CommonEnv.getContext(), 60f)
        val model: Any
        // Picks what Glide loads: a cover id built from the video id for YouTube items (an empty
        // id if it is null), c applied to the path for encrypted files, or else a file Uri of the
        // path.
        if (videoInfo.isYoutube()) {
            model = videoInfo.videoId.orEmpty().formatCoverId()
        } else  if (videoInfo.encrypted) {
            model = c(videoInfo.path!!)
        } else {
            model = Uri.fromFile(File(videoInfo.path))
        }
        // cancel the cover load still pending for the previous video
        imageTarget?.let { target->
            Glide.with(CommonEnv.getContext()).clear(target)
        }
        // Requests a square bitmap of imageSize; if remoteViews is null when it arrives, nothing
        // is updated or posted.
        imageTarget = object : SimpleTarget<Bitmap>(imageSize,imageSize) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                remoteViews?.also { views ->
                    views.setImageViewBitmap(R.id.audio_notify_img, resource)
                    views.setTextViewText(R.id.audio_notify_audio_name, videoInfo.title)
                    updateNotification()
                }
            }
        }
        Glide.with(CommonEnv.getContext()).asBitmap().load(model).into(imageTarget!!)
    }

    private fun updateNotification() {
        // Skips the update while no manager is set; once one is set, builder must be non-null.
        notificationManager?.let {
            notification = builder!!.build()
            // Assigning replaces every flag build set, leaving only FLAG_NO_CLEAR.
            notification!!.flags = Notification.FLAG_NO_CLEAR
            try {
                // The fixed id makes each post replace the earlier notification rather than add
                // another.
                it.notify(NOTIFICATION_ID, notification)
                notifyFailed = false
            } catch (e: Exception) {
                notifyFailed = true
                AppHelper.logWarnWithThrowable("VideoNotification", e.message, e)
            }
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 101
    }

    override fun onStop() {
        remoteViews!!.setImageViewResource(R.id.audio_notify_state, R.drawable.audio_ic_notify_stop)
        updateNotification()
    }

    override fun onPlayerError() {
        VideoPlayerService.Stopper.stop(CommonEnv.getContext())
    }

    override fun onVideoChanged(videoInfo: VideoInfo2) {
        bindVideoInfo(videoInfo)
    }


}
