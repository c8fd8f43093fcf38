package app.media.kit.library.player.util;

import android.util.Log;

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

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static String stackTraceToString(Throwable t) {
        return getStackTraceString(t);
    }

    public static void printThrowable(String tag, Throwable t) {
        Log.e(tag, getStackTraceString(t));
    }

    /**
     * The throwable as one line: its class name and message, then each frame as "at frame", with
     * nothing between them (the player matches error codes on the start of this text).
     */
    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(t.toString());
        for (StackTraceElement frame : t.getStackTrace()) {
            text.append("at ").append(frame);
        }
        return text.toString();
    }
}
