package com.brilator.application;

import android.app.Application;
import android.content.Context;

/**
 * The application: it holds the application context for the code that has no other.
 */
public class MySingleton extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        pushservice.PushService.setNotificationOpenedHandler(new com.brilator.notificationhandler.MyNotificationOpenedHandler()::notificationOpened);
    }

    public static Context getContext() {
        return context;
    }
}
