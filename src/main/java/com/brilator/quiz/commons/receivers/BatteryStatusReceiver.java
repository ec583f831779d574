/*
 * Broadcast receiver that reads the battery level from each received intent and forwards it to the
 * listener given at construction.
 */
package com.brilator.quiz.commons.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.brilator.quiz.commons.listeners.BatteryStatusListener;

public class BatteryStatusReceiver extends BroadcastReceiver {

    private BatteryStatusListener batteryStatusListener;

    public BatteryStatusReceiver(BatteryStatusListener batteryListener) {
        this.batteryStatusListener = batteryListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing level extra yields 0, which the listener cannot tell apart from an empty
        // battery.
        int currentlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        batteryStatusListener.batteryStatus(currentlevel);
    }
}
