package com.cysavan.publiclib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.HttpUrl;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** A network is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The address is an http(s) url with a host, usable as a base url. */
    public static boolean checkUrl(String address) {
        return address != null && HttpUrl.parse(address.trim()) != null;
    }
}
