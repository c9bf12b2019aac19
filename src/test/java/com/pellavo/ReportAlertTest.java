/*
 * Exercises NewAlertActivity, its photo, video and map pickers, and the alert list that shows what
 * reached the server. Two shadows apply to the whole class. FixedGeocoder answers every reverse
 * lookup with ADDRESS, and Requests records which thread asked LocationManager for updates. The
 * static helpers make files under external storage, build the intent a picker sends back, and push
 * a network fix. locate chains these into a located screen, and submitAndList submits an alert and
 * reads back the single Police row.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pellavo.Base.DemoApplication;
import com.pellavo.activity.Alert_list_Activity;
import com.pellavo.activity.NewAlertActivity;
import com.pellavo.activity.PhotoWallActivity;
import com.pellavo.activity.R;
import com.pellavo.activity.VideoWallActivity;
import com.pellavo.map.MultyLocationActivity;
import com.pellavo.model.Police;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = { ReportAlertTest.FixedGeocoder.class, ReportAlertTest.Requests.class })
public class ReportAlertTest extends AppTest {
	static final String ADDRESS = "武汉市江岸区沿江大道188号";

	/** Robolectric's ShadowGeocoder keeps its answer per instance; the stand-in makes a new Geocoder per fix. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, ADDRESS);
			return Collections.singletonList(a);
		}
	}

	/** Notes the thread that asks for fixes. */
	@Implements(LocationManager.class)
	public static class Requests extends ShadowLocationManager {
		/**
		 * volatile, because it is written on the thread that requests updates and read by the test
		 * thread in locate.
		 */
		static volatile Thread caller;

		@Implementation
		@Override
		protected void requestLocationUpdates(String p, long t, float d, LocationListener l, Looper looper) {
			caller = Thread.currentThread();
			super.requestLocationUpdates(p, t, d, l, looper);
		}
	}

	/** A video of mb megabytes (sparse). */
	static String video(String name, int mb) throws Exception {
		File f = file(name);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			// mb << 20 is mb times 1048576 bytes. So 21 gives 22020096 bytes, over the alert
			// screen's limit, and 9 gives 9437184, over the event screen's limit. setLength grows
			// the file without writing any data.
			r.setLength(mb << 20);
		}
		return f.getPath();
	}

	static File file(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		// Reports.file writes a real small PNG for .png names and a few bytes for other names, so
		// the picked file exists with content once its parent directories are made.
		return Reports.file(f.getParentFile(), f.getName());
	}

	static Intent picked(String type, String... paths) {
		// Code 100 is what the pickers send back, as pick asserts. A null type means photos, whose
		// paths go under paths. Any type puts the list under videopaths with that type extra,
		// matching what VideoWallActivity returns.
		Intent intent = new Intent().putExtra("code", 100);
		if (type != null) {
			intent.putExtra("type", type);
		}
		return intent.putStringArrayListExtra(type == null ? "paths" : "videopaths", new ArrayList<String>(Arrays.asList(paths)));
	}

	static void fix() {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(30.6);
		l.setLongitude(114.3);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	static void locate(NewAlertActivity a) {
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		a.findViewById(R.id.map).performClick();
		// Listeners appear only after the click's request reaches LocationManager. The caller
		// check then requires that the request was made on the main looper thread.
		waitFor(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertEquals(Looper.getMainLooper().getThread(), Requests.caller);
		fix();
		// The address view only shows ADDRESS once the simulated fix has gone through
		// FixedGeocoder.
		waitFor(() -> ADDRESS.equals(text(a, R.id.call_the_police_map)));
	}

	Police submitAndList(NewAlertActivity a) {
		a.findViewById(R.id.gotopoliceOK).performClick();
		// The list screen is built only after the alert screen finishes, so the list it fetches
		// already includes the submitted alert.
		waitFor(a::isFinishing);
		ListView list = Robolectric.buildActivity(Alert_list_Activity.class).setup().get().findViewById(R.id.police_lisr_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		return (Police) list.getAdapter().getItem(0);
	}

	@Test
	public void refusalsThenLocatedAlertWithNothingAttachedSendsDefaultImage() throws Exception {
		ActivityController<NewAlertActivity> ac = Robolectric.buildActivity(NewAlertActivity.class).setup();
		NewAlertActivity a = ac.get();
		EditText phone = a.findViewById(R.id.gotopolice_telephone);
		// Each row is one refusal, in check order: empty phone, malformed phone, then a valid
		// phone with no address yet. The matching toast must show after each click.
		String[][] cases = { { "", "请填写手机号！" }, { "12345", "请输入正确的手机号码" }, { "13800138000", "请获取地址！" } };
		for (String[] c : cases) {
			phone.setText(c[0]);
			a.findViewById(R.id.gotopoliceOK).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		locate(a);
		a.findViewById(R.id.gotopoliceOK).performClick();
		assertEquals("请填写内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		signIn("13800138000");
		((EditText) a.findViewById(R.id.gotopolice_content)).setText("有人打架");
		// A 21 MB video trips the size check. The test then expects the alert to go through with
		// nothing attached, so clicking the first video cell is what drops the video.
		ac.newIntent(picked("video", video("big.mp4", 21)));
		a.findViewById(R.id.gotopoliceOK).performClick();
		assertEquals("您有文件大于20M!请重新选择!", ShadowToast.getTextOfLatestToast());
		((GridView) a.findViewById(R.id.video_alertgridView)).performItemClick(null, 0, 0);
		Police p = submitAndList(a);
		assertEquals(ADDRESS, p.getAddress());
		// With no photo attached, the image list holds only ic_launcher.png under the alert's
		// upload directory.
		assertTrue(p.getImageUrlStr(), p.getImageUrlStr().matches("\\[/upload/[\\w-]+/ic_launcher\\.png\\]"));
	}

	@Test
	public void fullReportWithRecordingPhotosAndVideoIsListed() throws Exception {
		signIn("13800138000");
		ActivityController<NewAlertActivity> c = Robolectric.buildActivity(NewAlertActivity.class).setup();
		NewAlertActivity a = c.get();
		assertEquals("13800138000", text(a, R.id.gotopolice_telephone));
		locate(a);
		View record = a.findViewById(R.id.recordButton);
		// ACTION_DOWN and then ACTION_UP 10 ms later on the record button, followed by idling the
		// main looper, must leave a recording whose play control is visible.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(a.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.gotopoliceplay).getVisibility());
		// Two photos and then one video arrive as new intents, the way the pickers deliver them.
		c.newIntent(picked(null, file("DCIM/p1.png").getPath(), file("DCIM/p2.png").getPath()));
		c.newIntent(picked("video", file("clip.mp4").getPath()));
		((EditText) a.findViewById(R.id.gotopolice_content)).setText("有人打架");
		Police p = submitAndList(a);
		// Uploads are expected under /upload/<uid>/, so the image, video and voice URLs can be
		// rebuilt exactly from the alert's uid.
		String dir = "/upload/" + p.getUid() + "/";
		assertEquals("[" + dir + "p1.png," + dir + "p2.png]", p.getImageUrlStr());
		assertEquals("[" + dir + "clip.mp4]", p.getVideoUrlStr());
		assertTrue(p.getVoiceURL(), p.getVoiceURL().startsWith(dir + "voice_"));
		assertEquals("有人打架", p.getContent());
	}

	@Test
	public void pickersReturnTheirChoiceToTheAlertScreen() throws Exception {
		// These names must match what the picker walls list, because the returned paths are
		// compared to them in order.
		String p1 = file("DCIM/p1.png").getPath(), p2 = file("DCIM/p2.png").getPath(), clip = file("clip.mp4").getPath();
		ActivityController<NewAlertActivity> c = Robolectric.buildActivity(NewAlertActivity.class).setup();
		c.get().findViewById(R.id.main_select_image).performClick();
		Intent back = pick(next(PhotoWallActivity.class), 2);
		assertEquals(100, back.getIntExtra("code", -1));
		assertEquals(Arrays.asList(p1, p2), back.getStringArrayListExtra("paths"));
		c.newIntent(back);
		assertEquals(2, ((GridView) c.get().findViewById(R.id.main_gridView)).getAdapter().getCount());
		c.get().findViewById(R.id.call_the_police_video).performClick();
		back = pick(next(VideoWallActivity.class), 1);
		assertEquals("video", back.getStringExtra("type"));
		assertEquals(Arrays.asList(clip), back.getStringArrayListExtra("videopaths"));
		c.newIntent(back);
		assertEquals(1, ((GridView) c.get().findViewById(R.id.video_alertgridView)).getAdapter().getCount());
	}

	/** Waits for the wall to list n files, checks them all and taps 确定; the answer to NewAlertActivity. */
	static Intent pick(PhotoWallActivity wall, int n) {
		GridView grid = wall.findViewById(R.id.photo_wall_grid);
		waitFor(() -> grid.getAdapter().getCount() == n);
		for (int i = 0; i < n; i++) {
			// Each cell's view is built through the adapter and clicked at its own position, so
			// the wall marks every listed file as chosen.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		wall.findViewById(R.id.topbar_right_btn).performClick();
		assertTrue(wall.isFinishing());
		// The wall answers by starting NewAlertActivity with its choice, so the answer is read
		// from the next started activity intent rather than from a result.
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewAlertActivity.class.getName(), back.getComponent().getClassName());
		return back;
	}

	@Test
	public void photoGridGrowsByRowsAndTakesAtMostEightPhotosAndOneVideo() {
		ActivityController<NewAlertActivity> c = Robolectric.buildActivity(NewAlertActivity.class).setup();
		NewAlertActivity a = c.get();
		int h = a.getScreenHeight(a);
		// The photo grid starts at height 0 and grows by a third of the screen height per row of
		// photos.
		assertEquals(0, a.gridViewheight().height);
		String[][] batches = { { "1", "2", "3" }, { "4", "5", "6" }, { "7" } };
		// With integer division and h = 800, three photos give 266, six give 532, and seven give
		// 266 + 532 = 798. That is why the third value adds the two terms instead of using h.
		int[] heights = { h / 3, h / 3 * 2, h / 3 + h / 3 * 2 };
		for (int i = 0; i < 3; i++) {
			c.newIntent(picked(null, batches[i]));
			assertEquals(heights[i], a.findViewById(R.id.main_gridView).getLayoutParams().height);
		}
		// Two more photos on top of seven pass the cap. The limit toast shows and the grid stops
		// at 8 cells.
		c.newIntent(picked(null, "8", "9"));
		assertEquals("最多可添加8张图片。", ShadowToast.getTextOfLatestToast());
		assertEquals(8, ((AdapterView<?>) a.findViewById(R.id.main_gridView)).getAdapter().getCount());
		c.newIntent(picked("video", "a.mp4"));
		// A second video is refused the same way, leaving one cell in the video grid.
		c.newIntent(picked("video", "b.mp4"));
		assertEquals("最多可添加1个视频。", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.video_alertgridView)).getAdapter().getCount());
	}

	@Test
	public void joinFileNamesGivesEachFileTwice() {
		NewAlertActivity a = Robolectric.buildActivity(NewAlertActivity.class).create().get();
		// Directories are stripped and each name is written twice, comma-separated, in the same
		// doubled form as Reports.names. An empty list gives the empty string.
		assertEquals("x.jpg,x.jpg,y.jpg,y.jpg", a.joinFileNames(new ArrayList<String>(Arrays.asList("/a/b/x.jpg", "/c/y.jpg"))));
		assertEquals("x.jpg,x.jpg", a.joinFileNames(new ArrayList<String>(Arrays.asList("x.jpg"))));
		assertEquals("", a.joinFileNames(new ArrayList<String>()));
	}

	@Test
	public void mapScreenStoresTheFixForTheAlertScreen() {
		ActivityController<NewAlertActivity> c = Robolectric.buildActivity(NewAlertActivity.class).setup();
		c.get().findViewById(R.id.map).performClick();
		c.get().findViewById(R.id.map).performClick();
		// The alert screen is paused and stopped while the map screen is in front, so restart,
		// start and resume later must pick up the stored fix.
		c.pause().stop();
		MultyLocationActivity map = next(MultyLocationActivity.class);
		fix();
		DemoApplication app = DemoApplication.getInstance();
		waitFor(() -> ADDRESS.equals(app.getAddress()));
		// The coordinates are stored as strings, exactly as fix set them.
		assertEquals("30.6", app.getLatitude());
		assertEquals("114.3", app.getLongitude());
		assertEquals(ADDRESS, text(map, R.id.top_text));
		map.findViewById(R.id.top_image).performClick();
		assertTrue(map.isFinishing());
		c.restart().start().resume();
		// The alert screen's address view must show the address the map screen stored in
		// DemoApplication.
		assertEquals(ADDRESS, text(c.get(), R.id.call_the_police_map));
	}
}
