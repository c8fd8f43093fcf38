package com.dorverel.transfer.library.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media.video.engine.core.PlaybackCallback;

/**
 * Job "play a local file": an MP4 and an AVI file (test resources) are opened through the player
 * view's NativePlayer on the ExoPlayer engine (type 1008), prepared, played, paused, sought exactly
 * and to a key frame, sped up, looped and played to the end. Robolectric has no codecs, so no
 * frames are decoded: the engine plays on its own clock.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLocalFileTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void playsMp4() throws Exception {
        play("clip.mp4", 2000);
    }

    @Test
    public void playsAvi() throws Exception {
        play("clip.avi", 2200);
    }

    /** A file no extractor can read reaches the host as error 10600 (unrecognized format). */
    @Test
    public void reportsAnUnreadableFile() throws Exception {
        java.io.File file = java.io.File.createTempFile("broken", ".avi");
        java.nio.file.Files.write(file.toPath(), new byte[4096]);
        MediaPlayerCore core = open();
        core.openVideo(file.getPath());
        runUntil(() -> core.getCurrState() == 6);
        assertTrue(events.toString(), events.contains("onError 10600"));
    }

    private MediaPlayerCore open() {
        MediaPlayerCore core = new MediaPlayerCore(RuntimeEnvironment.getApplication(), 1008, false);
        core.listener = (PlaybackCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlaybackCallback.class}, (proxy, method, args) -> {
                    events.add(method.getName().equals("onError") ? "onError " + args[3] : method.getName());
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
        return core;
    }

    private void play(String name, int durationMs) throws Exception {
        String path = new java.io.File(getClass().getResource("/media/" + name).toURI()).getPath();
        MediaPlayerCore core = open();
        core.openVideo(path);
        core.start();
        runUntil(() -> core.isPlaying());
        assertTrue(events.contains("onPrepareStart"));
        assertEquals(durationMs, core.getDuration(), 100);

        idle(500);
        int played = core.getCurrentPosition();
        assertTrue("position " + played, played >= 300);

        core.pause();
        idle(300);
        assertFalse(core.isPlaying());
        assertEquals(played, core.getCurrentPosition(), 50);

        assertTrue(core.seekTo(1000, true));
        runUntil(() -> core.getCurrentPosition() == 1000);
        assertTrue(core.seekTo(1250, false));
        idle(100);
        assertEquals(1250, core.getCurrentPosition(), 250);

        core.seekTo(0, true);
        core.setSpeed(2f);
        core.start();
        idle(400);
        catchUp(() -> core.getCurrentPosition() >= 650);
        assertTrue("at 2x " + core.getCurrentPosition(), core.getCurrentPosition() >= 650);
        core.setSpeed(1f);

        core.setLooping(true);
        idle(durationMs + 500);
        assertFalse(events.contains("onCompletion"));
        assertTrue(core.isPlaying());

        core.setLooping(false);
        runUntil(() -> events.contains("onCompletion"));
        assertEquals(5, core.getCurrState());
        core.release();
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(2);
    }

    /**
     * Gives the engine's own thread real time to catch up with the clock, which stands still here:
     * on a loaded machine it may lag behind the main looper's idling.
     */
    private static void catchUp(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
