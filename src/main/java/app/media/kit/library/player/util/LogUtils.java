package app.media.kit.library.player.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The player library's logging: one place for the engine, its sources and its surfaces.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void printThrowable(String tag, Throwable t) {
        Log.e(tag, getStackTraceString(t));
    }

    /** The throwable's stack trace as text, starting with its class name and message. */
    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
