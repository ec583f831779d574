/*
 * Static wrappers that send info, error, warning and debug messages to Android Log under one fixed
 * tag, each gated by a shared on/off flag.
 */
package com.brilator.log;

import android.util.Log;

public class L {
	public final static String TAG = "unitree";

	static boolean isLogActive = true;

	public static void i(String s) {
		if (isLogActive)
			Log.i(TAG, s);
	}

	public static void e(String s) {
		if (isLogActive)
			Log.e(TAG, s);
	}

	public static void w(String s) {
		if (isLogActive)
			Log.w(TAG, s);
	}

	public static void d(String s){
		if(isLogActive)
			Log.d(TAG, s);
	}

}
