package com.brilator.quiz.commons.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilator.quiz.commons.listeners.HeadsetListener;

/**
 * Receives HEADSET_PLUG broadcasts and tells the screen that created it (a HeadsetListener)
 * whether a headset is plugged in.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    private HeadsetListener headsetListener;

    public HeadsetReceiver(Context context) {
        this.headsetListener = (HeadsetListener) context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // "state" is 1 when a headset is plugged in and 0 when it is unplugged.
        headsetListener.isHeadsetActive(intent.getIntExtra("state", 0) == 1);
    }
}
