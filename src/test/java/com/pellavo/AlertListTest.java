/*
 * Robolectric tests of the alert screens against the local server that AppTest starts. Each test
 * signs in and files alerts through Reports, then builds activities and waits for the rows that
 * worker threads fill. The tests cover list order, the detail screen with its media and voice
 * playback, opening an alert from a notification click, relative time labels, the offline
 * fallback, failed paging and the photo grid height. The rows and assertPlays helpers wrap the
 * waits and media-player checks that several tests repeat.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.pellavo.activity.Alert_list_Activity;
import com.pellavo.activity.Alert_list_nextActivity;
import com.pellavo.activity.Alert_puttActivity;
import com.pellavo.activity.R;
import com.pellavo.adapter.Activity_alert_Adapter;
import com.pellavo.model.Police;
import com.wh.cop.images.MyViewPager1;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class AlertListTest extends AppTest {
	/**
	 * The account that signs in and files every alert here, so rows and detail screens show it as
	 * the reporter's name.
	 */
	private static final String PHONE = "13800138000";

	/**
	 * Polls until the list has exactly n child rows; a ListView's children are only its laid-out
	 * rows, so n must fit on screen.
	 */
	private static ListView rows(Alert_list_Activity list, int n) {
		ListView lv = (ListView) list.findViewById(R.id.police_lisr_listview);
		waitFor(() -> lv.getChildCount() == n);
		return lv;
	}

	@Test
	public void listShowsNewestFirstAndDetailShowsMediaAndPlaysVoice() throws Exception {
		signIn(PHONE);
		// The first alert carries a voice file, two photos and a video; its uid is kept to build
		// the voice address later.
		String uid = Reports.alert(PHONE, "有人打架", Reports.file(work, "voice.amr"), Reports.file(work, "a.png"),
				Reports.file(work, "b.png"), Reports.file(work, "v.mp4"));
		// Filed second and with no media, so it becomes the newer row and keeps the placeholder
		// icon.
		Reports.alert(PHONE, "车被刮了", null);
		Alert_list_Activity list = Robolectric.buildActivity(Alert_list_Activity.class).setup().get();
		assertEquals("我的报警", text(list, R.id.top_text));
		// Two rows are expected. Row 0 is the newest alert, so the alert with media is at index 1.
		ListView lv = rows(list, 2);
		View fresh = lv.getChildAt(0), media = lv.getChildAt(1);
		assertEquals("车被刮了", text(fresh, R.id.police_content));
		assertEquals("有人打架", text(media, R.id.police_content));
		assertEquals(PHONE, text(media, R.id.police_name));
		// Filed moments ago, so getTimejuli gives its just-now label.
		assertEquals("刚刚", text(media, R.id.police_time1));
		ImageView photo = (ImageView) media.findViewById(R.id.police_iamge);
		// The photo loads asynchronously, so the test waits for a bitmap drawable before comparing
		// it with the row that has no photos.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.ic_launcher,
				shadowOf(((ImageView) fresh.findViewById(R.id.police_iamge)).getDrawable()).getCreatedFromResId());

		// Clicking the row's container starts the detail screen, which next() then builds from the
		// started intent.
		media.findViewById(R.id.police_adapter).performClick();
		Alert_list_nextActivity detail = next(Alert_list_nextActivity.class);
		assertEquals(PHONE, text(detail, R.id.police_list_next_name));
		assertEquals("有人打架", text(detail, R.id.police_list_next_context));
		// Reports.alert passes no address, so this text comes from the server.
		assertEquals("洪山区珞喻路1号", text(detail, R.id.police_list_next_map));
		assertEquals("处理中", text(detail, R.id.police_list_next_bjresult));
		GridView photos = (GridView) detail.findViewById(R.id.police_list_next_gridview);
		// The photos and the video fill separate grids, two children and one, each loaded
		// asynchronously.
		waitFor(() -> photos.getChildCount() == 2);
		GridView videos = (GridView) detail.findViewById(R.id.police_list_next_gridview_video);
		waitFor(() -> videos.getChildCount() == 1);
		// Clicking the second photo, at position 1, must open the pager at that same index.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		MyViewPager1 pager = next(MyViewPager1.class);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.viewpager1)).getCurrentItem());

		// A one-element array lets the create listener lambda hand each new player's shadow back
		// to the test.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		String voice = "http://203.0.113.42:4765/whcop/upload/" + uid + "/voice.amr";
		// Registers one second of media at the address the detail builds from the uid, so the
		// shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		detail.findViewById(R.id.police_lise_next_play).performClick();
		assertPlays(player);
		assertEquals(DataSource.toDataSource(voice), player[0].getDataSource());
		ShadowMediaPlayer first = player[0];
		// A second tap must release the first player at once. After two seconds of idle time, the
		// most recently created player must be at END as well.
		detail.findViewById(R.id.police_lise_next_play).performClick();
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());

		// The alert without media: once loaded, its detail hides the media block, and a play tap
		// only shows the no-audio toast.
		fresh.findViewById(R.id.police_adapter).performClick();
		Alert_list_nextActivity bare = next(Alert_list_nextActivity.class);
		waitFor(() -> bare.findViewById(R.id.shitufeige).getVisibility() == View.GONE);
		bare.findViewById(R.id.police_lise_next_play).performClick();
		assertEquals("没有音频文件", ShadowToast.getTextOfLatestToast());
	}

	/** The player prepares without blocking the tap, then starts. */
	private static void assertPlays(ShadowMediaPlayer[] player) {
		// Right after the tap the player is still preparing; one idle of the main looper delivers
		// the prepared callback and playback starts.
		assertEquals(ShadowMediaPlayer.State.PREPARING, player[0].getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}

	@Test
	public void pushClickOpensThatAlertOrElseTheList() throws Exception {
		signIn(PHONE);
		String uid = Reports.alert(PHONE, "门口有可疑人员", Reports.file(work, "voice.amr"), Reports.file(work, "p.png"));
		Context app = RuntimeEnvironment.getApplication();
		// Simulates a tap on the push notification naming this alert's uid; setPackage limits
		// delivery to this app's own receivers.
		app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_CLICKED).putExtra(PushManager.EXTRA_ALERT_UID, uid)
				.setPackage(app.getPackageName()));
		// The receiver runs on the main looper, so one idle delivers the broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertNotNull(started);
		// The screen is started from a receiver context, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Alert_puttActivity putt = next(Alert_puttActivity.class);
		// Alert_puttActivity fetches the alert by uid itself, so the test waits until its text
		// arrives.
		waitFor(() -> text(putt, R.id.police_list_next_context).length() > 0);
		assertEquals("门口有可疑人员", text(putt, R.id.police_list_next_context));
		assertEquals(PHONE, text(putt, R.id.police_list_next_name));
		assertEquals("洪山区珞喻路1号", text(putt, R.id.police_list_next_map));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://203.0.113.10:4765/whcop/upload/" + uid + "/voice.amr"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		putt.findViewById(R.id.police_lise_next_play).performClick();
		assertPlays(player);
		// Destroying the screen must release its player, which moves it to END.
		new Instrumentation().callActivityOnDestroy(putt);
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());

		// An unknown uid: the screen must finish itself and open the alert list instead.
		app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_CLICKED).putExtra(PushManager.EXTRA_ALERT_UID, "gone")
				.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Alert_puttActivity missing = next(Alert_puttActivity.class);
		waitFor(missing::isFinishing);
		// next() already took the screen's own intent off the queue, so the intent read here is
		// the list started by the finishing screen.
		assertEquals(Alert_list_Activity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());

		// With the proxy on a closed port every request fails, so the screen must toast the
		// failure and must not leave the loading dialog showing. AppTest's setup resets the port
		// before the next test.
		System.setProperty("http.proxyPort", HomepageTest.closedPort());
		app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_CLICKED).putExtra(PushManager.EXTRA_ALERT_UID, uid)
				.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		next(Alert_puttActivity.class);
		waitFor(() -> "请求失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void timeLabelsCountBackFromNow() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		long[] ago = { 30, 70, 3590, 3610, 86410, 2 * 86400 + 10, 30 * 86400L + 10, 65 * 86400L, 360 * 86400L + 10,
				800 * 86400L, -600 };
		String[] label = { "刚刚", "1分钟前", "59分钟前", "1小时前", "1天前", "2天前", "1月前", "2月前", "1年前", "2年前", "刚刚" };
		for (int i = 0; i < ago.length; i++) {
			String at = f.format(new Date(now - ago[i] * 1000));
			// The formatted date is the failure message; trim allows labels with surrounding
			// spaces.
			assertEquals(at, label[i], Activity_alert_Adapter.getTimejuli(at).trim());
		}
		// Input that cannot be parsed, including the literal text "null", falls back to the
		// just-now label.
		assertEquals("刚刚", Activity_alert_Adapter.getTimejuli("null"));
		assertEquals("刚刚", Activity_alert_Adapter.getTimejuli("昨天"));
	}

	@Test
	public void offlineStartShowsTheLastSavedPage() throws Exception {
		signIn(PHONE);
		Reports.alert(PHONE, "第一次报警", null);
		// The first, online load leaves one row and, as the offline load shows, saves a copy of
		// the answer.
		rows(Robolectric.buildActivity(Alert_list_Activity.class).setup().get(), 1);
		Reports.alert(PHONE, "第二次报警", null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen must show the saved page, without the second alert
		// filed meanwhile, and toast the network error.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView lv = rows(Robolectric.buildActivity(Alert_list_Activity.class).setup().get(), 1);
		assertEquals("第一次报警", text(lv.getChildAt(0), R.id.police_content));
		assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedPullUpsEndTheLoadingAndSkipNoPage() throws Exception {
		signIn(PHONE);
		// Nine alerts make a first page of eight plus one more, so the last pull-up has exactly
		// one row left to load.
		for (int i = 1; i <= 9; i++) {
			Reports.alert(PHONE, "报警" + i, null);
		}
		Alert_list_Activity list = Robolectric.buildActivity(Alert_list_Activity.class).setup().get();
		// Alerts are listed newest first, so the first one filed is the ninth row; it only shows
		// up if no page was skipped.
		assertEquals("报警1", ((Police) HomepageTest.ninthAfterFailedPullUps(list, R.id.police_lisr_listview)).getContent());
	}

	@Test
	public void photoGridGetsOneThirdScreenPerRowOfThree() {
		// Photo counts paired with the expected grid rows: three photos per row, rounded up, so 2
		// photos need one row and 4 or 6 need two.
		int[] photos = { 2, 4, 6 };
		int[] rows = { 1, 2, 2 };
		for (int i = 0; i < photos.length; i++) {
			// Builds "[/upload/x/0.png,/upload/x/1.png]" for two photos, the same bracketed form
			// the server returns.
			StringBuilder s = new StringBuilder("[");
			for (int p = 0; p < photos[i]; p++) {
				s.append(p > 0 ? "," : "").append("/upload/x/").append(p).append(".png");
			}
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Alert_list_nextActivity.class)
					.putExtra("police_iamge", s.append("]").toString());
			Alert_list_nextActivity detail = Robolectric.buildActivity(Alert_list_nextActivity.class, intent).setup().get();
			int h = detail.getScreenHeight(detail);
			// Each row gets a third of the screen height, divided as integers first: a 1920 px
			// screen gives 640 per row and 1280 for two rows.
			assertEquals(h / 3 * rows[i], detail.findViewById(R.id.police_list_next_gridview).getLayoutParams().height);
		}
	}
}
