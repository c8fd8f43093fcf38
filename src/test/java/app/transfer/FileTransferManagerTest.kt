/*
 * Starts a receiver engine and a sender engine on loopback ports before each test and waits until
 * each lists the other as its ready peer; afterwards both are stopped and the original OS layer is
 * put back. Because each engine's classes come from its own loader, the test drives them only
 * through string operations on a BiFunction and gets plain lists back. Conditions are polled with
 * waitFor, and a named pipe lets a transfer be held part-way.
 */
package app.transfer

import android.os.Looper
import libcore.io.ForwardingOs
import libcore.io.Libcore
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.function.BiFunction
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * Two protocol engines, a receiver and a sender, each a separate copy of the app's classes (so
 * that each has its own FileTransferManager), find each other over 127.0.0.1 and move files.
 */
@RunWith(RobolectricTestRunner::class)
class FileTransferManagerTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var saveDir: File
    private lateinit var receiver: BiFunction<String, Any?, Any?>
    private lateinit var sender: BiFunction<String, Any?, Any?>

    /**
     * Captured when the test instance is built, before startBoth swaps in the forwarding layer, so
     * stopBoth can restore the unwrapped one for the next test.
     */
    private val os = Libcore.getOs()

    @Before
    fun startBoth() {
        // libcore's inet_pton, which NetworkTester uses, is native and left out by Robolectric;
        // here the JDK parses the address.
        Libcore.compareAndSetOs(os, object : ForwardingOs(os) {
            override fun inet_pton(family: Int, address: String): InetAddress = InetAddress.getByName(address)
        })
        saveDir = folder.newFolder("received")
        RuntimeEnvironment.getApplication().getSharedPreferences("spfile", 0)
            .edit().putString("save_path", saveDir.path).commit()
        // An even port from 52020 to 52818, with the sender on the odd one above it: nextInt
        // returning 7 gives 52034 for the receiver and 52035 for the sender, which sends to 52034.
        val port = 52020 + Random.nextInt(400) * 2
        receiver = engine()
        sender = engine()
        assertEquals(0, receiver.apply("start", listOf(port, port, "receiver", false)))
        assertEquals(0, sender.apply("start", listOf(port + 1, port, "sender", true)))
        // Each engine's first peer must carry the other's sid, be ready and have its connected
        // flag set before any test body runs.
        waitFor { sender.apply("peer", null) == listOf("receiver", true, true) && receiver.apply("peer", null) == listOf("sender", true, true) }
    }

    @After
    fun stopBoth() {
        sender.apply("stop", null)
        receiver.apply("stop", null)
        waitFor { sender.apply("started", null) == false && receiver.apply("started", null) == false }
        Libcore.compareAndSetOs(Libcore.getOs(), os)
    }

    @Test
    fun filesArriveByteIdenticalUnderTheSavePath() {
        val files = listOf("photo.jpg" to 3, "song.mp3" to 1, "app.apk" to 0, "video.mp4" to 2, "notes.txt" to 4)
            .mapIndexed { i, (name, type) ->
                val file = folder.newFile(name)
                // Sizes grow with the index and the type-4 file is empty: 100 000 + 200 000 + 300
                // 000 + 400 000 + 0 gives the 1 000 000 total compared below.
                file.writeBytes(Random.nextBytes(if (type == 4) 0 else 100_000 * (i + 1)))
                Triple(file, type, file.length())
            }
        assertEquals(0, sender.apply("send", files.map { it.first.path }))
        val total = files.sumOf { it.third }
        waitFor { receiver.apply("totals", null) == listOf<Any>(5, 5, total, total) }
        waitFor { sender.apply("totals", null) == listOf<Any>(5, 5, total, total) }
        files.forEach { (file) -> assertArrayEquals(file.readBytes(), File(saveDir, file.name).readBytes()) }
        val received = (receiver.apply("objects", null) as List<*>).map { it as List<*> }
        assertTrue(received.all { it[1] == 2 })
        assertEquals(files.associate { (file, type) -> file.name to type }, received.associate { it[0] to it[4] })
        // The engines' steps reach the analytics: the sender's first hello to the receiver, each
        // side adding the other's profile, the task received.
        val events = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        assertTrue(events.any { it.startsWith("action_first_hello_package ") && it.contains("ext0=127.0.0.1") })
        assertTrue(events.any { it.startsWith("action_add_user_profile ") && it.contains("c2=receiver") })
        assertTrue(events.any { it.startsWith("action_add_user_profile ") && it.contains("c2=sender") })
        assertTrue(events.any { it.startsWith("action_task_receive ") })
    }

    @Test
    fun cancelStopsTheTransferOnBothSides() {
        val (fifo, writer) = halfWrittenPipe()
        // Declared as 1 000 000 bytes while the pipe yields only 100 000, so the transfer stalls
        // part-way.
        sender.apply("offer", listOf(listOf(fifo.path, 2, 1_000_000L)))
        waitFor { objectOf(receiver)[2] == 100_000L }
        sender.apply("cancel", null)
        waitFor { objectOf(receiver)[1] == 3 && objectOf(sender)[1] == 3 }
        writer.countDown()
        // Releasing the writer lets the pipe close; the partial file must not remain under the
        // save path.
        waitFor { !File(saveDir, fifo.name).exists() }
        assertTrue((objectOf(sender)[2] as Long) < 1_000_000L)
    }

    @Test
    fun resendMovesAFailedFileAgain() {
        val file = File(folder.root, "later.pdf")
        // The file is offered before it exists, and both sides must settle in state 4.
        sender.apply("offer", listOf(listOf(file.path, 4, 50_000L)))
        waitFor { objectOf(receiver)[1] == 4 && objectOf(sender)[1] == 4 }
        file.writeBytes(Random.nextBytes(50_000))
        // The receiver asks for the first object again; now that the file has its bytes, both
        // sides must reach state 2 and the copy must match.
        receiver.apply("resend", null)
        waitFor { objectOf(receiver)[1] == 2 && objectOf(sender)[1] == 2 }
        assertArrayEquals(file.readBytes(), File(saveDir, file.name).readBytes())
    }

    @Test
    fun disconnectMarksThePeerGone() {
        val (fifo, writer) = halfWrittenPipe()
        sender.apply("offer", listOf(listOf(fifo.path, 2, 1_000_000L)))
        waitFor { objectOf(receiver)[2] == 100_000L }
        // Stopping the sender mid-transfer must leave the receiver's peer entry not ready but
        // still flagged connected, and drop the partial file.
        sender.apply("stop", null)
        waitFor { receiver.apply("peer", null) == listOf("sender", false, true) && !File(saveDir, fifo.name).exists() }
        writer.countDown()
        assertEquals(1, receiver.apply("notices", null))
        assertEquals(3, objectOf(receiver)[1])
    }

    /**
     * The first object's fields, or three nulls while no object exists yet, so polling on index 1
     * or 2 sees null instead of throwing.
     */
    private fun objectOf(engine: BiFunction<String, Any?, Any?>): List<*> =
        (engine.apply("objects", null) as List<*>).firstOrNull() as? List<*> ?: listOf(null, null, null)

    /** A named pipe that yields 100 000 bytes, then blocks until the latch is released. */
    private fun halfWrittenPipe(): Pair<File, CountDownLatch> {
        val fifo = File(folder.root, "movie.mp4")
        // Needs the mkfifo command on the machine; a nonzero exit fails the test.
        assertEquals(0, ProcessBuilder("mkfifo", fifo.path).start().waitFor())
        val latch = CountDownLatch(1)
        // Opening a pipe for writing blocks until a reader opens it, so the writer runs on its own
        // thread; as a daemon it cannot keep the JVM alive if the latch is never released.
        thread(isDaemon = true) {
            FileOutputStream(fifo).use {
                it.write(ByteArray(100_000))
                it.flush()
                latch.await()
            }
        }
        return fifo to latch
    }


    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for up to 20 seconds, running the main looper's queued tasks on each
        // round so work posted there gets done.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    companion object {
        /** A protocol engine in its own copy of the app's classes (also the peer of the transfer page's test). */
        @Suppress("UNCHECKED_CAST")
        internal fun engine(): BiFunction<String, Any?, Any?> =
            EngineLoader(FileTransferManagerTest::class.java.classLoader!!).loadClass("app.transfer.EngineDriver")
                .getDeclaredConstructor().newInstance() as BiFunction<String, Any?, Any?>
    }

    /** Loads the app's own classes again, child first; Android, AndroidX and the libraries stay shared. */
    private class EngineLoader(parent: ClassLoader) : ClassLoader(parent) {
        private val own = listOf("app.", "norrator.", "filetransfer.", "transfer.", "common.", "com.elvino.")

        override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(getClassLoadingLock(name)) {
            // An already defined class is returned first, so each loader holds one copy per name;
            // R classes stay with the parent so resource ids match.
            findLoadedClass(name) ?: if (own.any { name.startsWith(it) } && !name.endsWith(".R") && !name.contains(".R$")) {
                // The parent's class file bytes are defined again in this loader, which gives each
                // engine its own static state, FileTransferManager's included.
                val bytes = parent.getResource(name.replace('.', '/') + ".class")?.readBytes()
                    ?: throw ClassNotFoundException(name)
                defineClass(name, bytes, 0, bytes.size)
            } else {
                super.loadClass(name, resolve)
            }
        }
    }
}
