/*
 * Tests the home screen plus paging helpers that the alert and event tests reuse. Notices from
 * AppTest's file are paged eight at a time by pulling the list up, and a pull-down starts again
 * from the first page. An offline start falls back to the saved answer, and failed loads close the
 * loading dialog. The side menu and settings button open their screens, and a newer server version
 * offers an update whose download is not installed.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pellavo.Base.BaseActivity;
import com.pellavo.Refresh.PullToRefreshView;
import com.pellavo.activity.Alert_list_Activity;
import com.pellavo.activity.Event_list_Activity;
import com.pellavo.activity.HomepageActivity;
import com.pellavo.activity.HomepageNextActivity;
import com.pellavo.activity.NoticeActivity;
import com.pellavo.activity.SetActivity;
import com.pellavo.activity.R;
import com.pellavo.model.Leave;
import com.pellavo.server.WhcopServer;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class HomepageTest extends AppTest {

	/** Drags the list's end up (or its top down) by three refresh thresholds and lets go. */
	static void pull(PullToRefreshView view, boolean up) {
		// The list is the pull view's second child; its first child is treated as the header and
		// its last child as the footer.
		ListView list = (ListView) view.getChildAt(1);
		// Scrolling to the end (or the top) first lets the pull view treat the drag as a pull at
		// that edge.
		list.setSelection(up ? list.getCount() - 1 : 0);
		// A short idle lets the new selection lay out before the touches arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// 180 dp converted to pixels with the screen density, and negative when the finger moves
		// up; at density 1 the drag is 180 px.
		float d = (up ? -180 : 180) * view.getResources().getDisplayMetrics().density, x = 10, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A first move of a sixth of the distance starts the gesture before the full move, like a
		// finger passing through intermediate points.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + d / 6, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + d, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + d, 0));
	}

	/** A port on this machine that nothing listens on, for the proxy: every request then fails. */
	static String closedPort() throws Exception {
		// Binding to port 0 picks a free port, and closing the socket at once leaves nothing
		// listening there.
		try (ServerSocket s = new ServerSocket(0)) {
			return String.valueOf(s.getLocalPort());
		}
	}

	/** Pulls up with the server unreachable, then offline: each ends its loading and loads no page. */
	static void failedPullUps(PullToRefreshView view) throws Exception {
		// The footer is the pull view's last child; its being GONE shows that loading has ended.
		View footer = view.getChildAt(view.getChildCount() - 1);
		// Saved so the working proxy can be restored after the unreachable run.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", closedPort());
		// Reset so that the wait below matches a toast from this pull, not an earlier one.
		ShadowToast.reset();
		pull(view, true);
		waitFor(() -> "请求失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, footer.getVisibility());
		System.setProperty("http.proxyPort", port);
		ConnectivityManager cm = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the second pull ends without any request, so one idle is enough
		// before checking.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(view, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, footer.getVisibility());
		// The network is restored for the caller.
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	/** On a report list of 9 whose first 8 are shown: failed pull-ups, then the pull-up that loads the 9th; that row. */
	static Object ninthAfterFailedPullUps(Activity a, int listId) throws Exception {
		ListView list = a.findViewById(listId);
		PullToRefreshView view = a.findViewById(R.id.pull_huadong_jiugong);
		// The first page must hold eight rows before the failing pulls, so a skipped page would
		// show up as a missing ninth row.
		waitFor(() -> list.getCount() == 8);
		failedPullUps(view);
		pull(view, true);
		waitFor(() -> list.getCount() == 9);
		// Position 8 is the ninth row, the one only the last pull-up loads.
		return list.getItemAtPosition(8);
	}

	static String title(ListView list, int i) {
		// Reads the Leave at the adapter position rather than the on-screen child, so rows
		// scrolled off screen count too.
		return ((Leave) list.getAdapter().getItem(i)).getTitle();
	}

	private HomepageActivity home() {
		return Robolectric.buildActivity(HomepageActivity.class).setup().get();
	}

	@Test
	public void showsNoticesPagedByPullsAndOpensOne() throws Exception {
		// Ten notices, newest first: page one shows notices 10 down to 3, and the pull-up adds 2
		// and 1.
		writeNotices(10);
		signIn("13912345678");
		HomepageActivity home = home();
		ListView list = home.findViewById(R.id.main_listview);
		waitFor(() -> list.getCount() == 8);
		assertEquals("公告10", title(list, 0));
		assertEquals("公告3", title(list, 7));
		PullToRefreshView pull = home.findViewById(R.id.pull_huadong_jiugong);
		pull(pull, true);
		waitFor(() -> list.getCount() == 10);
		assertEquals("公告1", title(list, 9));
		// A pull-down reloads the first page and drops the second.
		pull(pull, false);
		waitFor(() -> list.getCount() == 8);
		assertEquals("公告10", title(list, 0));
		list.getChildAt(0).findViewById(R.id.main_adapter).performClick();
		HomepageNextActivity detail = next(HomepageNextActivity.class);
		assertEquals("公告10", text(detail, R.id.mainnext_title));
		// The detail shows sendDT rather than updateDT; writeNotices gives each notice different
		// send and update times.
		assertEquals("2026-01-10 08:00:00", text(detail, R.id.mainnext_time));
		assertEquals("内容10", text(detail, R.id.mainnext_context));
		assertEquals("派出所", text(detail, R.id.main_author));
	}

	@Test
	public void pullUpsPageOnFromZeroAgainAfterPullDown() throws Exception {
		// Twenty notices with pages of eight give 8, 16 and then 20 rows; row 8 is notice 12 (20
		// minus 8) and row 16 is notice 4.
		writeNotices(20);
		HomepageActivity home = home();
		ListView list = home.findViewById(R.id.main_listview);
		PullToRefreshView pull = home.findViewById(R.id.pull_huadong_jiugong);
		waitFor(() -> list.getCount() == 8);
		pull(pull, true);
		waitFor(() -> list.getCount() == 16);
		assertEquals("公告12", title(list, 8));
		pull(pull, true);
		waitFor(() -> list.getCount() == 20);
		assertEquals("公告4", title(list, 16));
		// After the pull-down, the next pull-up must load the second page again, so the page
		// counter restarts with the refresh.
		pull(pull, false);
		waitFor(() -> list.getCount() == 8);
		pull(pull, true);
		waitFor(() -> list.getCount() == 16);
		assertEquals("公告12", title(list, 8));
	}

	@Test
	public void offlineShowsTheSavedAnswerOrOnlyError1() throws Exception {
		writeNotices(10);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Offline with nothing saved: the list stays empty and only the network toast shows.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView empty = home().findViewById(R.id.main_listview);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, empty.getCount());
		assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		// An online load saves the answer for later offline starts.
		ListView loaded = home().findViewById(R.id.main_listview);
		waitFor(() -> loaded.getCount() == 8);
		// Offline again: the eight saved notices show, still together with the network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		ListView saved = home().findViewById(R.id.main_listview);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, saved.getCount());
		assertEquals("公告10", title(saved, 0));
		assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedLoadEndsTheLoading() throws Exception {
		// With an unreachable server, the home screen's two failing requests each toast, and only
		// after both is the loading dialog checked.
		System.setProperty("http.proxyPort", closedPort());
		home();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sideMenuAndSettingsOpenTheirScreens() {
		HomepageActivity home = home();
		ListView lv = home.findViewById(R.id.lv);
		// Index 0 is skipped; menu items 1 to 3 open the alert list, the notices screen and the
		// event list.
		Class<?>[] screens = { null, Alert_list_Activity.class, NoticeActivity.class, Event_list_Activity.class };
		for (int i = 1; i < screens.length; i++) {
			// getView builds the row for the click, because performItemClick needs a view.
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			next(screens[i].asSubclass(Activity.class));
		}
		// Opening screens from the menu finishes the home screen.
		assertTrue(home.isFinishing());
		home().findViewById(R.id.main_set).performClick();
		next(SetActivity.class);
	}

	@Test
	public void newerVersionOffersUpdateButUnsignedDownloadIsNotInstalled() throws Exception {
		// Cleared so that the wait sees the value set by this home screen's version check.
		BaseActivity.updateDownloadUrl = null;
		home();
		waitFor(() -> BaseActivity.updateDownloadUrl != null);
		// At server version "1.0", no update dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.stop();
		// A server announcing "1.1" with the same files triggers the update offer.
		server = new WhcopServer(notices, "1.1", apk, new File(work, "upload"));
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
		home();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新", shadowOf(dialog).getTitle().toString());
		// The download goes under /sdcard/updatedemo; both directories are created if missing and
		// removed afterwards only if this test made them.
		File sdcard = new File("/sdcard"), dir = new File(sdcard, "updatedemo");
		boolean madeSdcard = !sdcard.exists(), madeDir = !dir.exists();
		dir.mkdirs();
		try {
			ShadowNotificationManager notes = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE));
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			shadowOf(Looper.getMainLooper()).idle();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs a single queued main-thread task; after it the dialog must be gone and one
			// notification shown.
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertFalse(dialog.isShowing());
			assertEquals(1, notes.size());
			// The notification is removed when the download ends.
			waitFor(() -> notes.size() == 0);
			// The downloaded file is not a real package, so it must not be left on disk and no
			// install activity may start.
			assertFalse(new File(dir, "UpdateDemoRelease.apk").exists());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			if (madeDir) {
				new File(dir, "UpdateDemoRelease.apk").delete();
				dir.delete();
			}
			if (madeSdcard) {
				sdcard.delete();
			}
		}
	}
}
