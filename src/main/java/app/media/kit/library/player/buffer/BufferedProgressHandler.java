package app.media.kit.library.player.buffer;

import android.os.Handler;

import app.media.kit.library.player.core.PlayerCore;

/**
 * Buffered progress of a file in percent: the player raises it as the index (moov) and then the
 * media load, and it goes to the buffering listener on the player's handler.
 */
public class BufferedProgressHandler {
    public float lastProgress;
    public long moovSize;
    public boolean moovReaded;
    public boolean completed;
    public long bytesLoaded;
    public boolean buffering;

    private final PlayerCore core;
    private final Handler handler;
    private PlayerCore.BufferingListener listener;

    public BufferedProgressHandler(PlayerCore core, Handler handler) {
        this.core = core;
        this.handler = handler;
    }

    public void setBufferingListener(PlayerCore.BufferingListener listener) {
        this.listener = listener;
    }

    /** Progress only grows; 100 or more completes it. */
    public void setProgress(float progress) {
        if (completed || progress <= lastProgress) {
            return;
        }
        lastProgress = Math.min(progress, 100f);
        completed = lastProgress >= 100f;
        int percent = (int) lastProgress;
        handler.post(() -> {
            PlayerCore.BufferingListener target = listener;
            if (target != null) {
                target.onBufferingUpdate(core, percent);
            }
        });
    }

    /** After a seek the load starts over from the new position. */
    public void onSeek() {
        bytesLoaded = 0;
    }

    public void onBufferingStart() {
        buffering = true;
    }

    public void onBufferingEnd() {
        buffering = false;
    }

    public void onError() {
        buffering = false;
    }

    public void release() {
        listener = null;
    }
}
