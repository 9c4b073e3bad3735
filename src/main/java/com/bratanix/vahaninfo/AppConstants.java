/*
 * Two static helpers that ask Android system services about the network through a Context: one
 * formats the current Wi-Fi address as text, and the other says whether an active network is
 * connected.
 */
package com.bratanix.vahaninfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class AppConstants {

    /**
     * The device's Wi-Fi address as dotted text, "0.0.0.0" when it has none.
     */
    public static String getIPaddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null; otherwise it returns that network's own connected state.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
