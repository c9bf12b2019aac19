/*
 * Drives LandingActivity through getting a verification code and signing in, against the server
 * set up by AppTest. The helper type fills an EditText by id, and tap clicks a view and then waits
 * for an exact toast, so each asynchronous reply is checked by its toast text. One test walks the
 * resend countdown on the paused main looper. The other checks refusals before a successful
 * sign-in, then reads what DemoApplication stored.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.pellavo.Base.DemoApplication;
import com.pellavo.activity.HomepageActivity;
import com.pellavo.activity.LandingActivity;
import com.pellavo.activity.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LandingTest extends AppTest {
	static final String PHONE = "13912345678";

	private LandingActivity landing;

	private void type(int id, String text) {
		((EditText) landing.findViewById(id)).setText(text);
	}

	private void tap(int id, String toast) {
		// Resetting first means the wait can only be ended by a toast that this click raises, not
		// by an earlier toast with the same text.
		ShadowToast.reset();
		landing.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void askingForCodeGetsOneAndCountsDownSixtySeconds() {
		landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		Button button = landing.findViewById(R.id.button_verification);
		// Ten digits, one short of a mobile number, so the click is refused locally and the button
		// label is left unchanged.
		type(R.id.login_account, "1391234567");
		button.performClick();
		assertEquals("手机号码格式不正确,无法获取验证码", ShadowToast.getTextOfLatestToast());
		assertEquals("获取密码", button.getText().toString());
		type(R.id.login_account, PHONE);
		tap(R.id.button_verification, "验证码获取成功!");
		assertNotNull(server.codeFor(PHONE));
		// Each idled second should take one off the countdown. One second gives 59, 58 more give
		// 1, and the last second restores the label and makes the button clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒", button.getText().toString());
		assertFalse(button.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertEquals("1秒", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取密码", button.getText().toString());
		assertTrue(button.isClickable());
	}

	@Test
	public void rightCodeSignsInAndWrongCodeOrNumberIsRefused() {
		landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		type(R.id.login_account, PHONE);
		tap(R.id.button_verification, "验证码获取成功!");
		String code = server.codeFor(PHONE);
		// Picks a six-digit code that is sure to differ from the issued one: 000000, or 111111 if
		// the server happened to issue 000000.
		type(R.id.login_password, code.equals("000000") ? "111111" : "000000");
		tap(R.id.button_loign, "服务器拒绝了请求");
		type(R.id.login_password, code);
		// The right code with a number starting with 2 must still be refused by the local number
		// check, and the screen must stay open.
		type(R.id.login_account, "23912345678");
		tap(R.id.button_loign, "请输入正确的手机号码");
		assertFalse(landing.isFinishing());
		type(R.id.login_account, PHONE);
		landing.findViewById(R.id.button_loign).performClick();
		waitFor(landing::isFinishing);
		DemoApplication app = DemoApplication.getInstance();
		assertEquals(PHONE, app.getAccount());
		assertEquals(PHONE, app.getaccountName());
		assertFalse(app.getKey().isEmpty());
		assertFalse(app.getAccountid().isEmpty());
		assertEquals("", app.getName());
		// The session cookie saved under the preference key cookiess must carry the JSESSIONID
		// given at sign-in.
		assertTrue(DemoApplication.getPreference((Context) app, "cookiess").startsWith("JSESSIONID="));
		assertEquals(PHONE, PushManager.getTags().get(0));
		next(HomepageActivity.class);
	}
}
