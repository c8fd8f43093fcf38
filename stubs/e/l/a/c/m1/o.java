package e.l.a.c.m1;

import android.util.Log;

import app.media.kit.library.player.source.bridge.PlayerBridge;

import java.lang.ref.WeakReference;

/**
 * Stand-in for ExoPlayer 2.11's Log ("o" under util in the modified, renamed copy): a(tag, msg)
 * debug, b(..) error, c(..) info, d(..) warning. The copy sends the lines to a player's log
 * bridge (b) when one is set; a = the copy's flag for quiet logging.
 */
public final class o {
    public static boolean a;
    public static WeakReference<PlayerBridge> b;

    private static PlayerBridge bridge() {
        WeakReference<PlayerBridge> ref = b;
        return ref != null ? ref.get() : null;
    }

    public static void a(String tag, String message) {
        PlayerBridge bridge = bridge();
        if (bridge != null) {
            bridge.logDebug(tag, message);
        } else {
            Log.d(tag, message);
        }
    }

    public static void b(String tag, String message) {
        PlayerBridge bridge = bridge();
        if (bridge != null) {
            bridge.logError(tag, message);
        } else {
            Log.e(tag, message);
        }
    }

    public static void c(String tag, String message) {
        PlayerBridge bridge = bridge();
        if (bridge != null) {
            bridge.logInfo(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        PlayerBridge bridge = bridge();
        if (bridge != null) {
            bridge.logWarn(tag, message);
        } else {
            Log.w(tag, message);
        }
    }
}
