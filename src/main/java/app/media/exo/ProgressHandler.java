package app.media.exo;

import android.os.Handler;

import app.media.kit.library.player.core.PlayerCore;

/**
 * Measures the network speed of a stream: the bytes transferred are counted, and once a second the
 * speed since the last measure goes to the listener, while running.
 */
public class ProgressHandler {
    public final Handler handler;
    public boolean running;
    public long startTime;
    public long bytes;
    public PlayerCore.NetworkSpeedListener listener;

    public final Runnable task = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long elapsed = Math.max(1, now - startTime);
            long speed = bytes * 1000 / elapsed;
            bytes = 0;
            startTime = now;
            if (listener != null) {
                listener.onSpeed(speed);
            }
            if (running) {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public ProgressHandler(Handler handler) {
        this.handler = handler;
    }
}
