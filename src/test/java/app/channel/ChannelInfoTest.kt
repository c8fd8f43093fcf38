/*
 * Builds a small APK zip in a temporary folder and has ChannelInfoWriter write a channel into its
 * comment. It reads the channel back through ChannelV2Reader, which also fills the request params
 * and stores the value for restoreV2Channel, and through ChannelInfoReader. The second test puts
 * the signing-block magic before the central directory and checks that the writer leaves the
 * comment empty.
 */
package app.channel

import app.channel.reader.ChannelInfoReader
import app.channel.v2.ChannelV2Reader
import app.channel.writer.ChannelInfoWriter
import app.core.module.feature.network.api.NetworkManagerApi
import app.core.module.feature.install.model.ChannelEntry
import app.support.tools.io.apk.channel.util.FileUtil
import app.util.AppHelper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The APK channel: written into an APK's zip comment by the packaging step, read back at start. */
@RunWith(RobolectricTestRunner::class)
class ChannelInfoTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * One 64-byte entry, with a comment only when one is passed. TemporaryFolder.newFile fails if
     * the file already exists, so each test calls this once.
     */
    private fun apk(comment: String? = null): File = folder.newFile("app.apk").also { file ->
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            zip.putNextEntry(ZipEntry("classes.dex"))
            zip.write(ByteArray(64) { it.toByte() })
            zip.closeEntry()
            if (comment != null) zip.setComment(comment)
        }
    }

    @Test
    fun channelWrittenIntoApkIsReadBack() {
        // Starts with the comment "old", so the writer has to replace an existing comment.
        val apk = apk("old")
        // The packaging step's part: write the channel into the APK.
        ChannelInfoWriter().onResult(apk.path, """{"channel":"partner","sub_channel":"banner"}""")

        // The app's part: its own APK, read at start.
        RuntimeEnvironment.getApplication().applicationInfo.sourceDir = apk.path
        val reader = ChannelV2Reader()
        reader.readV2Channel()
        assertEquals("partner", reader.attributionData.channel)
        assertEquals("banner", reader.attributionData.subChannel)
        // The read channel reaches the common request params under cha.
        assertEquals("partner", AppHelper.getService(NetworkManagerApi::class.java).getParams()["cha"])
        val restored = ChannelV2Reader().also { it.restoreV2Channel() }
        assertEquals("banner", restored.attributionData.subChannel)

        // Asked only for the channel key, the reader returns just that pair, not sub_channel.
        val map = ChannelInfoReader().readChannelMap(apk.path, true, listOf(ChannelEntry("channel")))
        assertEquals(mapOf("channel" to "partner"), map)
        // Still one entry: the write changed only the comment.
        assertEquals(1, java.util.zip.ZipFile(apk).use { it.size() })
    }

    @Test
    fun v2SignedApkKeepsItsComment() {
        val apk = apk()
        // An APK Signing Block sits right before the central directory: put its magic there.
        val bytes = apk.readBytes()
        // The end-of-central-directory record without a comment is the last 22 bytes. Bytes 16 to
        // 19 hold the central directory's offset, little-endian; the low two bytes are enough for
        // a file this small.
        val eocd = bytes.size - 22
        val cd = (bytes[eocd + 16].toInt() and 255) or ((bytes[eocd + 17].toInt() and 255) shl 8)
        val magic = "APK Sig Block 42".toByteArray()
        val signed = bytes.copyOfRange(0, cd) + magic + bytes.copyOfRange(cd, bytes.size)
        val shifted = cd + magic.size
        // The offset moves forward by the magic's 16 bytes, so the central directory can still be
        // found.
        signed[signed.size - 22 + 16] = shifted.toByte()
        signed[signed.size - 22 + 17] = (shifted shr 8).toByte()
        apk.writeBytes(signed)

        ChannelInfoWriter().onResult(apk.path, "partner")

        // An empty comment after the write shows that no channel was added to this file.
        assertEquals("", FileUtil.readZipComment(apk))
    }
}
