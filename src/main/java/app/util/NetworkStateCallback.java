/*
 * Keeps a process-wide flag of network reachability that ConnectivityManager callbacks update; the
 * flag starts true until a loss is reported.
 */
package app.util;

import android.net.ConnectivityManager;
import android.net.Network;

import debug.DebugLog;

public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public static boolean networkAvailable = true;

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        networkAvailable = true;
        DebugLog.log("网络已链接");
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        networkAvailable = false;
        DebugLog.log("网络已断开");
    }
}
