package app.volume.glide

import android.graphics.Bitmap
import android.graphics.Color
import com.bumptech.glide.Glide
import com.dorverel.transfer.feature.player.ui.PlayerPage
import com.dorverel.transfer.feature.player.ui.media
import com.dorverel.transfer.feature.player.ui.restoreLoopMode
import com.dorverel.transfer.feature.player.ui.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** A frame of the playing video loads as a thumbnail through Glide, with which the app's start registered VideoFrameModelLoader. */
@RunWith(RobolectricTestRunner::class)
class VideoThumbnailTest {

    @After
    fun putBackPlayMode() = restoreLoopMode()

    @Test
    fun aFrameOfThePlayingVideoLoadsThroughGlide() {
        val video = media("clip.mp4")
        val page = PlayerPage(video)
        // the device's decoder: the frame it finds 1 s into the file, at the asked size
        val frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(video.path), 1_000_000L, 64, 36, frame)

        val thumbnail = Glide.with(page.activity).asBitmap()
            .load(RetrieverVideoModel(video.path, 1000L, 0, page.presenter.sessionTag, 64, 36)).submit()
        assertTrue(runUntil { thumbnail.isDone })
        assertEquals(64 to 36, thumbnail.get().width to thumbnail.get().height)
        // past the video's end there is no frame
        val past = Glide.with(page.activity).asBitmap()
            .load(RetrieverVideoModel(video.path, 5000L, 0, page.presenter.sessionTag, 64, 36)).submit()
        assertTrue(runUntil { past.isDone })
        assertTrue(runCatching { past.get() }.isFailure)
    }
}
