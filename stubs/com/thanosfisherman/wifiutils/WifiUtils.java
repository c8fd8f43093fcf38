// Stands for the WifiUtils library (a fork that no registry serves; the app reaches it through the
// obfuscated interface e.t.b.h): joins a WPA2 or open network with WifiManager and reports the
// result once the device is on that network, on an authentication error, or after a timeout.
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import e.t.b.j.a_2;

@SuppressWarnings("deprecation")
public class WifiUtils implements e.t.b.h {

    /** Log switch. */
    public static boolean s;

    private static final long TIMEOUT_MS = 30000L;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver receiver;
    private Runnable timeout;

    public WifiUtils(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void connectWith(String ssid, String pwd, e.t.b.j.c listener) {
        b();
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
            listener.a(a_2.COULD_NOT_ENABLE_WIFI);
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // Unlike the WifiUtils library, which scans for the network and takes its security type
        // from the scan, this stub does no scan: an empty password means an open network and any
        // other password means WPA-PSK, so a WEP network is never configured.
        if (pwd == null || pwd.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            listener.a(a_2.COULD_NOT_CONNECT);
            return;
        }
        wifiManager.reconnect();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (isConnectedTo(ssid)) {
                    b();
                    listener.a();
                } else if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)
                        == WifiManager.ERROR_AUTHENTICATING) {
                    b();
                    listener.a(a_2.AUTHENTICATION_ERROR_OCCURRED);
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        timeout = () -> {
            b();
            listener.a(a_2.TIMEOUT_OCCURRED);
        };
        handler.postDelayed(timeout, TIMEOUT_MS);
        if (isConnectedTo(ssid)) {
            b();
            listener.a();
        }
    }

    private boolean isConnectedTo(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getSupplicantState() == SupplicantState.COMPLETED
                && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    @Override
    public void b() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
    }
}
