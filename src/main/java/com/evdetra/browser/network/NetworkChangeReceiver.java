/*
 * A broadcast receiver base class that, on every broadcast, works out whether the active network
 * is connected and passes the result to the subclass's onConnectivityChanged. The intent is not
 * inspected, so any broadcast the receiver is registered for triggers a check.
 */
package com.evdetra.browser.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onConnectivityChanged(isNetworkConnected(context));
    }

    public abstract void onConnectivityChanged(boolean connected);

    /**
     * Reports false when the connectivity service is unavailable or there is no active network.
     */
    private static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        }
        return connected;
    }
}
