/*
 * Stand-in for Risetek's common library (outside code that can't be had here): debug lines to the log.
 */
package com.risetek.common.log;

import android.util.Log;

public class Logger {

	private static final String TAG = "Risetek";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
