/*
 * Broadcast receiver that, on each broadcast, asks NetworkInformation for the current connectivity
 * and passes the boolean to its listener.
 */
package com.brilator.quiz.commons.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilator.quiz.commons.listeners.NetworkConnectionListener;
import com.brilator.quiz.commons.utils.NetworkInformation;

public class NetworkReceiver extends BroadcastReceiver {

    private NetworkConnectionListener networkConnectionListener;

    public NetworkReceiver(NetworkConnectionListener networkConnectionListener) {
        this.networkConnectionListener = networkConnectionListener;
    }

    /**
     * With this constructor the listener stays null, and onReceive calls it without a check.
     */
    public NetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Connectivity is read afresh at each broadcast rather than taken from the intent's
        // extras.
        boolean isNetworkAvailable = NetworkInformation.getConnectivityStatus(context);
        networkConnectionListener.isNetworkConnected(isNetworkAvailable);
    }
}
