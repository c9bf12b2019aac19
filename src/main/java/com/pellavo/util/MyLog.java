package com.pellavo.util;

import android.util.Log;

/**
 * Thin pass-through to Android's info log, using the caller's tag and text.
 */
public class MyLog {

	public static void i(String tag, String text) {
		Log.i(tag, text);
	}
}
