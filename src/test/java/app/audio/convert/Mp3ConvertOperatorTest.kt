/*
 * Makes the device offline and writes the clip into the cache dir with two tracks registered for
 * its path. It starts the operator with a callback that records the result and spins the main
 * looper until that result arrives. It then compares the output file byte for byte with the audio
 * track's data.
 */
package app.audio.convert

import android.content.Context
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.player.callback.ProgressCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Job "save the audio of a video": offline, Mp3ConvertOperator runs its MediaExtractor core, which
 * copies the video's audio track (not its video track) into the output file. Robolectric has no
 * demuxer, so the test hands the extractor the clip's two tracks.
 */
@RunWith(RobolectricTestRunner::class)
class Mp3ConvertOperatorTest {
    @Test
    fun offlineConversionWritesTheAudioTrack() {
        val context = RuntimeEnvironment.getApplication() as Context
        // Clearing the active network is what makes this run offline.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val video = File(context.cacheDir, "clip.mp4").apply { writeBytes(Mp3ConvertOperatorTest::class.java.getResource("/media/clip.mp4")!!.readBytes()) }
        // 3000 bytes cycling through 0 to 250, so a shifted or truncated copy would not match.
        val audio = ByteArray(3000) { (it % 251).toByte() }
        // The video track comes first with 5000 zero bytes. If it were copied instead of the audio
        // track, the output would differ from the audio array.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), MediaFormat.createVideoFormat("video/avc", 64, 48), ByteArray(5000))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path),
            MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1).apply { setLong(MediaFormat.KEY_DURATION, 2_000_000) }, audio)

        val operator = Mp3ConvertOperator(video.path)
        var result: Boolean? = null
        operator.start(object : ProgressCallback {
            override fun onProgress(progress: Float, size: Long) {}
            override fun onResult(success: Boolean, desc: String) {
                result = success
            }
        })
        // Waits up to 10 s of wall time, running main-looper tasks each round so that a result
        // posted to the main thread can arrive. If it never comes, result stays null and the
        // assert fails.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(true, result)
        // The output path is the one OutputPaths derives from the input path.
        assertEquals(Mp3ConvertOperator.OutputPaths.buildOutputPath(video.path), operator.outputPath)
        assertArrayEquals(audio, File(operator.outputPath).readBytes())
    }
}
