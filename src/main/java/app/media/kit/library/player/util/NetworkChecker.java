package app.media.kit.library.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.common.CommonEnv;

/**
 * Whether the device has a network connection now (the player library asks before using an
 * index service).
 */
public final class NetworkChecker {
    private NetworkChecker() {
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) CommonEnv.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
