/*
 * A handler that holds a fixed tag and a ScanListener field, built by an empty constructor.
 */
package com.brilator.notificationhandler;

import com.brilator.Listners.ScanListener;

public class MyNotificationReceivedHandler {

    private final String TAG = "MyNotificationReceivedHandler";
    private ScanListener scanListener;

    public MyNotificationReceivedHandler() {

    }

}
