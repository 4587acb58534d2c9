/*
 * Forwards log calls to android.util.Log only when BuildConfig.DEBUG is true, so release builds
 * write nothing through these methods.
 */
package com.nordano.smart.assistant.utils;

import android.util.Log;

import com.nordano.smart.assistant.BuildConfig;

/**
 * Writes to android.util.Log only in debug builds.
 */
public class DebugLog {

	/**
	 * String.valueOf turns a null message into the text "null" before it reaches Log.
	 */
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.w(tag, String.valueOf(msg));
	}
}
