/*
 * Splash screen that starts the push service with the "api_key" value read from the app's
 * meta-data, then waits two seconds and opens LandingActivity. The timer is cancelled in
 * onDestroy, so the jump to login only happens while this screen still exists.
 */
package com.pellavo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;

public class WelcomeActivity extends BaseActivity {

	/*************************************************************************************************/
	private static final String TAG = WelcomeActivity.class.getSimpleName();
	public static int initialCnt = 0;

	/*************************************************************************************************/

	RelativeLayout mainLayout = null;

	private boolean isLogin = false;

	private CountDownTimer timer;

	/**********************************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		DemoApplication.getInstance().addActivity(this);
		// 百度云推送部分代码

		Utils.logStringCache = Utils.getLogText(getApplicationContext());

		System.out.println("获取的api_key" + Utils.getMetaValue(this, "api_key"));
		System.out.println("获取的activity" + getApplicationContext());
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(WelcomeActivity.this, "api_key"));

		autoLogin();
	}

	public void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, LandingActivity.class);
		startActivity(intent);
		finish();
		System.out.println("进入登录页面");
	}

	// 设置倒计时
	public void autoLogin() {
		// Runs for 2000 ms with 1000 ms ticks; the ticks do nothing and only onFinish opens the
		// login screen.
		timer = new CountDownTimer(2000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			// 倒计时完进入界面
			@Override
			public void onFinish() {
				goToLogin();
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is always set in onCreate through autoLogin. Cancelling it keeps onFinish from
		// opening LandingActivity if the splash is closed within the two seconds.
		timer.cancel();
	}

}
