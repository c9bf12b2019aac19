// Stand-in for Baidu push's PushManager: keeps the API key and tags it is given (no cloud service here).
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	/** Broadcast when the user taps a pushed alert; carries EXTRA_ALERT_UID. */
	public static final String ACTION_NOTIFICATION_CLICKED = "com.pellavo.push.action.NOTIFICATION_CLICKED";
	public static final String EXTRA_ALERT_UID = "alert_uid";

	private static String apiKey;
	private static List<String> tags = new ArrayList<String>();

	public static void startWork(Context context, int type, String key) {
		apiKey = key;
	}

	public static void setTags(Context context, List<String> newTags) {
		tags = newTags == null ? new ArrayList<String>() : new ArrayList<String>(newTags);
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static List<String> getTags() {
		return new ArrayList<String>(tags);
	}
}
