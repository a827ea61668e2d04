/*
 * Sends library messages to android.util.Log; Debug is the only level and maps to Log.d.
 */
package com.admixer;

import android.util.Log;

/**
 * The library's log, written to android.util.Log under one tag.
 */
public class Logger {
	public enum LogLevel {
		Debug
	}

	static final String TAG = "com.admixer";

	public static void writeLog(LogLevel level, String msg) {
		if (level == LogLevel.Debug)
			Log.d(TAG, msg);
	}
}
