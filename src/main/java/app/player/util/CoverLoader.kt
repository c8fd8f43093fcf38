package app.player.util

import android.widget.ImageView
import app.player.local.VideoInfo2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/** Shows a video's cover (a frame of the local file) with rounded corners. */
object CoverLoader {
    @JvmStatic
    fun loadCover(view: ImageView, video: VideoInfo2?, cornerRadius: Int) {
        val path = video?.path ?: return
        Glide.with(view).load(path).transform(CenterCrop(), RoundedCorners(maxOf(cornerRadius, 1))).into(view)
    }
}
