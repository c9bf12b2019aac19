/*
 * Walks NewEventActivity from a refused empty submit, through an oversized video and a failed
 * upload, to an accepted event. The accepted event must show in Event_list_Activity and raise
 * notification 1. Notification 1 must stay absent until the upload succeeds. Then its ticker, its
 * custom content view and its pending intent are each checked.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavo.activity.Event_list_Activity;
import com.pellavo.activity.NewEventActivity;
import com.pellavo.activity.R;
import com.pellavo.model.Event_Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class ReportEventTest extends AppTest {

	@Test
	public void eventIsUploadedListedAndNotified() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notes = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		ActivityController<NewEventActivity> c = Robolectric.buildActivity(NewEventActivity.class).setup();
		NewEventActivity a = c.get();
		a.findViewById(R.id.reactionOK).performClick();
		assertEquals("请填写内容！", ShadowToast.getTextOfLatestToast());
		// No notification may exist before anything is sent, so a later notification can only come
		// from a successful upload.
		assertNull(notes.getNotification(1));
		signIn("13800138000");
		((EditText) a.findViewById(R.id.reactioncontent)).setText("路灯坏了");
		// Nine megabytes is within the alert limit but over the event limit, so this submit is
		// refused.
		c.newIntent(ReportAlertTest.picked("video", ReportAlertTest.video("big.mp4", 9)));
		a.findViewById(R.id.reactionOK).performClick();
		assertEquals("您有文件大于8M!请重新选择!", ShadowToast.getTextOfLatestToast());
		((GridView) a.findViewById(R.id.video_gridView)).performItemClick(null, 0, 0);
		c.newIntent(ReportAlertTest.picked(null, ReportAlertTest.file("DCIM/p1.png").getPath()));
		String port = System.getProperty("http.proxyPort");
		// With the proxy port set to 1, the test expects the send to fail with the failure toast.
		// The saved value is put back before the retry.
		System.setProperty("http.proxyPort", "1");
		a.findViewById(R.id.reactionOK).performClick();
		// The wait ends on either outcome, so a notification raised by mistake also ends it, and
		// the assert that follows catches it.
		waitFor(() -> "请求失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()) || notes.getNotification(1) != null);
		assertNull(notes.getNotification(1));
		System.setProperty("http.proxyPort", port);
		a.findViewById(R.id.reactionOK).performClick();
		waitFor(a::isFinishing);
		ListView list = Robolectric.buildActivity(Event_list_Activity.class).setup().get().findViewById(R.id.community_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		Event_Model e = (Event_Model) list.getAdapter().getItem(0);
		assertEquals("路灯坏了", e.getContent());
		assertTrue(e.getImageUrlStr(), e.getImageUrlStr().matches("\\[/upload/[\\w-]+/p1\\.png\\]"));
		Notification n = notes.getNotification(1);
		assertTrue(n.tickerText.toString().startsWith("您反映的情况，我局已受理"));
		// The RemoteViews is inflated into a throwaway FrameLayout to read the text it actually
		// shows, which must equal the ticker.
		TextView shown = n.contentView.apply(ctx, new FrameLayout(ctx)).findViewById(R.id.text_content);
		assertEquals(n.tickerText.toString(), shown.getText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification must open the event list.
		assertEquals(Event_list_Activity.class.getName(), open.getComponent().getClassName());
	}
}
