/*
 * Reacts only to the push library's notification-click broadcast. It stores the clicked alert's
 * uid in BaseActivity.uuidput and opens Alert_puttActivity, which reads it from there.
 */
package com.pellavo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.pellavo.Base.BaseActivity;

/**
 * A tapped push notification about an alert: opens that alert's details in Alert_puttActivity.
 */
public class PushClickReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PushManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
			return;
		}
		// Set before the start, so the uid is in place when the screen opens; null when the extra
		// is missing.
		BaseActivity.uuidput = intent.getStringExtra(PushManager.EXTRA_ALERT_UID);
		Intent open = new Intent(context, Alert_puttActivity.class);
		// A receiver's context is not an activity, so starting one needs a new task.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(open);
	}
}
