package com.brilator.application;

import android.app.Application;
import android.content.Context;

/**
 * The application: it holds the application context for the code that has no other, registers
 * the push handler and stores the install's push id as the device token.
 */
public class MySingleton extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        pushservice.PushService.setNotificationOpenedHandler(new com.brilator.notificationhandler.MyNotificationOpenedHandler()::notificationOpened);
        pushservice.PushService.idsAvailable(pushId -> com.brilator.Utils.AppPreferences.setToken(context, pushId));
    }

    public static Context getContext() {
        return context;
    }
}
