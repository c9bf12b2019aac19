/*
 * Pins down input rules through BaseActivity and HttpJson, using a LandingActivity only as a
 * concrete BaseActivity. Mobile numbers need exactly eleven digits starting with 1, and those
 * starting 2 or 12 are refused. A version counts as newer only when it is greater than 1.0,
 * compared part by part. Status codes are read from JSON. The last test shows Event_list_Activity
 * falling back to the page it last saved when the network is gone.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pellavo.Base.BaseActivity;
import com.pellavo.activity.Event_list_Activity;
import com.pellavo.activity.LandingActivity;
import com.pellavo.activity.NewEventActivity;
import com.pellavo.activity.R;
import com.pellavo.model.Event_Model;
import com.pellavo.util.HttpJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppTest {

	private static BaseActivity screen() {
		return Robolectric.buildActivity(LandingActivity.class).setup().get();
	}

	@Test
	public void mobileNumbers() {
		BaseActivity a = screen();
		for (String ok : new String[] { "13800138000", "15912345678", "19900000000" }) {
			assertTrue(ok, a.isMobileNum(ok));
		}
		// Covers one digit short, one digit long, a wrong first digit, a wrong second digit, a
		// letter, empty and null. Each must give false rather than throw.
		for (String bad : new String[] { "1380013800", "138001380000", "23800138000", "12800138000", "1380013800a", "", null }) {
			assertFalse(bad, a.isMobileNum(bad));
		}
	}

	@Test
	public void versionsComparedPartByPartAgainstOnePointZero() {
		BaseActivity a = screen();
		// 1.10 counts as newer, so parts are compared as numbers: 10 beats 0. 1.0.0 equals 1.0, so
		// missing parts count as zero. Text and null give false.
		for (String newer : new String[] { "1.1", "1.0.1", "2", "1.10" }) {
			assertTrue(newer, a.compareVersion(newer));
		}
		for (String not : new String[] { "1.0", "1", "0.9", "1.0.0", "abc", null }) {
			assertFalse(not, a.compareVersion(not));
		}
	}

	@Test
	public void statusCode() {
		assertEquals("0", HttpJson.parseStatusCode("{\"status\":\"0\"}"));
		// The status may arrive as a JSON string or a number, and both come back as a string. A
		// missing field, non-JSON text or null gives null.
		assertEquals("3", HttpJson.parseStatusCode("{\"status\":3}"));
		assertNull(HttpJson.parseStatusCode("{\"message\":\"x\"}"));
		assertNull(HttpJson.parseStatusCode("<html>"));
		assertNull(HttpJson.parseStatusCode(null));
	}

	@Test
	public void offlineEventListShowsLastSavedPage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the list screen shows no rows before anything is saved, plus the
		// network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, rows(Robolectric.buildActivity(Event_list_Activity.class).setup().get()).getCount());
		assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		signIn("13800138000");
		NewEventActivity post = Robolectric.buildActivity(NewEventActivity.class).setup().get();
		((EditText) post.findViewById(R.id.reactioncontent)).setText("路灯坏了");
		post.findViewById(R.id.reactionOK).performClick();
		waitFor(post::isFinishing);
		ListView list = rows(Robolectric.buildActivity(Event_list_Activity.class).setup().get());
		waitFor(() -> list.getCount() == 1);

		// After one event was listed online, going offline again must show that saved row. The
		// reset means the toast check applies only to this screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		ListView offline = rows(Robolectric.buildActivity(Event_list_Activity.class).setup().get());
		// Idling the main looper lets the offline load post its rows before they are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, offline.getCount());
		assertEquals("路灯坏了", ((Event_Model) offline.getItemAtPosition(0)).getContent());
		assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	private static ListView rows(Event_list_Activity a) {
		return (ListView) a.findViewById(R.id.community_listview);
	}
}
