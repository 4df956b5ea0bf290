/*
 * Reports network connectivity to one ConnectListener. begin stores the listener, registers a
 * broadcast receiver and immediately pushes the current state. After that, each matching broadcast
 * rescans all networks and reports again. mReceiverTag keeps register and unregister from running
 * twice in a row. unregisterNetworkReceiver also drops the listener, so no further callbacks reach
 * it.
 */
package com.cysavan.hileiaps.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkListener {

    public interface ConnectListener{
        /**
         * @param connected   Whether it is connected or not
         * @param networkType Network type: 0 is invalid ,1 is mobile network, 2 is WiFi network.
         */
        void networkAvailableChanged(boolean connected, int networkType);

    }

    private final Context mContext;
    private ConnectListener mConnectListener;
    private NetworkBroadReceiver mNetworkBroadReceiver;
    private boolean mReceiverTag = false;

    public NetworkListener(Context context) {
        mContext = context;
    }

    /**
     * The listener must be set before getNetworkState runs, or the initial report is skipped.
     */
    public void begin(ConnectListener connectListener) {
        mConnectListener = connectListener;
        registerNetworkReceiver();
        getNetworkState();
    }

    public void registerNetworkReceiver() {
        if (mReceiverTag) {
            return;
        }
        // The flag is set before registration, so a second call does nothing until
        // unregisterNetworkReceiver clears it.
        mReceiverTag = true;
        if (mNetworkBroadReceiver == null) {
            mNetworkBroadReceiver = new NetworkBroadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // Low-battery broadcasts trigger the same full network rescan as connectivity
            // broadcasts, since onReceive ignores the action.
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            mContext.registerReceiver(mNetworkBroadReceiver, filter);
        }
    }

    public void unregisterNetworkReceiver() {
        if (!mReceiverTag)
            return;
        mReceiverTag = false;
        if(mNetworkBroadReceiver != null){
            mContext.unregisterReceiver(mNetworkBroadReceiver);
            mNetworkBroadReceiver = null;
            // Clearing the listener means a later begin must supply a new one.
            mConnectListener = null;
        }
    }

    private void getNetworkState() {
        if (mConnectListener != null) {
            boolean isConnect = com.cysavan.publiclib.utils.NetworkUtils.isConnected(mContext);
            // The initial report passes -1 as the type, a value the broadcast path never sends. A
            // listener can use it to tell this first report from later ones.
            mConnectListener.networkAvailableChanged(isConnect,-1);
        }
    }

    private class NetworkBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(context);
        }

        private void handleIntent(Context context) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean networkAvailable = false;
            NetworkInfo networkInfo;
            int netWorkType = 0;
            // Stops at the first connected network. If only Wi-Fi is up, the result is (true, 2);
            // if nothing is connected, it is (false, 0). A connected network that is neither
            // mobile nor Wi-Fi yields (true, 0).
            for (Network network : connMgr.getAllNetworks()) {
                networkInfo = connMgr.getNetworkInfo(network);
                if (networkInfo != null) {
                    if(networkInfo.isConnected()){
                        networkAvailable = true;
                        switch (networkInfo.getType()){
                            case ConnectivityManager.TYPE_MOBILE:
                                netWorkType = 1;
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                netWorkType = 2;
                                break;
                        }
                        break;
                    }
                }
            }
            if (mConnectListener != null) {
                mConnectListener.networkAvailableChanged(networkAvailable,netWorkType);
            }
        }
    }
}
