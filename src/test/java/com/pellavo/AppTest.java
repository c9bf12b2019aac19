/*
 * Base class for the Robolectric tests. Before each test it creates a temporary work directory
 * with a notices file and an apk file, starts WhcopServer, and routes the JVM's HTTP proxy to the
 * server's port so that app requests reach it. After each test it stops the server. Subclasses
 * call signIn to log in through the real login screen, waitFor to drive the main looper while
 * worker threads answer, next to build whatever activity the app started, and text to read a
 * view's text.
 */
package com.pellavo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellavo.activity.LandingActivity;
import com.pellavo.activity.R;

import com.pellavo.server.WhcopServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in for each test and points the JVM's proxy at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected WhcopServer server;
	/**
	 * Per-test temporary directory holding the notices file, the apk and the upload directory that
	 * the server writes into.
	 */
	protected File work;
	protected File notices;
	protected File apk;

	@Before
	public void startServer() throws Exception {
		work = Files.createTempDirectory("whcop").toFile();
		notices = new File(work, "notices.json");
		writeNotices(0);
		apk = new File(work, "app.apk");
		// These bytes are not a real package; the update test relies on this file never being
		// installed.
		Files.write(apk.toPath(), "not an apk".getBytes(StandardCharsets.UTF_8));
		// "1.0" is the version the server announces; HomepageTest starts another server with "1.1"
		// to trigger the update offer.
		server = new WhcopServer(notices, "1.0", apk, new File(work, "upload"));
		int port = server.start();
		// Every app request goes through this proxy; failure tests swap in a closed port to make
		// requests fail.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Writes n notices, "公告1" (oldest) to "公告n" (newest). */
	protected void writeNotices(int n) throws Exception {
		// For n = 2 the result is an array of two objects, the notices numbered 1 and 2; day
		// numbers are padded to two digits so every timestamp keeps the fixed format.
		StringBuilder json = new StringBuilder("[");
		for (int i = 1; i <= n; i++) {
			json.append(i > 1 ? "," : "").append(String.format(
					"{\"title\":\"公告%d\",\"content\":\"内容%d\",\"author\":\"派出所\",\"sendDT\":\"2026-01-%02d 08:00:00\",\"updateDT\":\"2026-01-%02d 09:00:00\"}",
					i, i, i, i));
		}
		Files.write(notices.toPath(), json.append("]").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds, as network answers arrive from worker threads. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is ten seconds of wall-clock time. The condition is checked after each
		// idle, and the 20 ms sleep gives worker threads time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of being ignored.
				throw new AssertionError(e);
			}
		}
		// Reached only when the deadline passes with the condition still false.
		fail("timed out");
	}

	/** Signs in through LandingActivity as a user would: asks for a code, types it, taps 登录. */
	protected void signIn(String phone) {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		((EditText) landing.findViewById(R.id.login_account)).setText(phone);
		landing.findViewById(R.id.button_verification).performClick();
		// The success toast means the server now holds a code for this phone, which codeFor can
		// read back.
		waitFor(() -> "验证码获取成功!".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) landing.findViewById(R.id.login_password)).setText(server.codeFor(phone));
		landing.findViewById(R.id.button_loign).performClick();
		// A successful login finishes the landing screen.
		waitFor(landing::isFinishing);
		// Drops the activities that login started, so the test's first next() sees only what the
		// test itself triggers.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The activity that the app started last, built and shown as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> type) {
		// Takes the next started intent off the queue, so repeated calls walk through the starts
		// in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// A different activity fails the test with that activity's class name, showing which
		// screen was opened instead.
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		// setup drives the activity through create, start, resume and visible, so the result is
		// ready for clicks.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
