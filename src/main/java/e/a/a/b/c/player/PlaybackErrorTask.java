/*
 * Posted by openVideo when opening throws; prints the exception and, if the owner still has a
 * callback, reports the stack trace through onError with fixed codes 1, 0 and 100000.
 */
package e.a.a.b.c.player;

import app.media.kit.library.player.util.LogUtils;

public class PlaybackErrorTask implements Runnable {
    public final NativePlayer owner;
    public final Exception error;

    public PlaybackErrorTask(NativePlayer owner, Exception ex) {
        this.owner = owner;
        this.error = ex;
    }

    @Override
    public void run() {
        error.printStackTrace();
        String msg = LogUtils.getStackTraceString(error);

        if (owner.callback != null) {
            owner.callback.onError(1, 0, msg, 100000);
        }
    }
}
