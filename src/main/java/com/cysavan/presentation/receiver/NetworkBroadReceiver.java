/*
 * Listens for connectivity, Wi-Fi state and battery-low broadcasts. On each one it scans all
 * current networks and tells a single listener whether any is connected and of what kind. The
 * owner registers and unregisters it with a Context and sets the listener; with no listener the
 * scan still runs and its result is dropped.
 */
package com.cysavan.presentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkBroadReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkReceiver";
    private ConnectListener connectListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context);
    }

    /**
     * Reports whether any network is connected and the type of the first connected one.
     */
    private void handleIntent(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 0: none or other, 1: mobile, 2: wifi
        int netWorkType = 0;
        NetworkInfo networkInfo;
        boolean isNetConnected = false;
        // The loop stops at the first connected network, so the reported type comes from that
        // network alone. For example, a connected Wi-Fi met first gives (true, 2) even if mobile
        // is also up, while a first connected network of another type gives (true, 0).
        for (Network network : connMgr.getAllNetworks()) {
            networkInfo = connMgr.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.isConnected()) {
                isNetConnected = true;
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        netWorkType = 2;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        netWorkType = 1;
                        break;
                    default:
                        break;
                }
                break;
            }
        }
        if (connectListener != null) {
            // This runs on every matching broadcast, so the listener can receive the same values
            // several times in a row and must tolerate repeats.
            connectListener.networkAvailableChanged(isNetConnected, netWorkType);
        }
    }

    public void registerNetworkReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Battery-low broadcasts also trigger a full network rescan, because onReceive ignores
        // which action arrived.
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        context.registerReceiver(this, intentFilter);
    }

    public void unregisterNetworkReceiver(Context context) {
        // Android throws IllegalArgumentException if this receiver is not currently registered
        // with the given Context. Calls must therefore pair with registerNetworkReceiver on the
        // same Context.
        context.unregisterReceiver(this);
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @FunctionalInterface
    public interface ConnectListener {
        void networkAvailableChanged(boolean isNetAvailable,int networkType);
    }
}
