/*
 * Reads the system display metrics on every call, so the values come from the default display
 * rather than from any particular window.
 */
package com.pellavo.util;

import android.content.res.Resources;

/** 屏幕尺寸 in pixels */
public class ScreenUtils {

	public static int getScreenW() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenH() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
