/*
 * Checks that NoticeActivity loads notices six per page, newest first. A page fetched by pull-up
 * must send the signed-in key and the saved session cookie as headers. Eight notices are written
 * before sign-in, so the first page shows notices 8 down to 3 and the pull-up adds 2 and 1.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pellavo.Base.DemoApplication;
import com.pellavo.activity.NoticeActivity;
import com.pellavo.activity.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.tsz.afinal.FinalHttp;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeTest extends AppTest {

	@Test
	public void listsNoticesBySixWithSessionHeaders() throws Exception {
		writeNotices(8);
		signIn("13912345678");
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView list = notice.findViewById(R.id.notice_listview);
		waitFor(() -> list.getCount() == 6);
		assertEquals("公告8", HomepageTest.title(list, 0));
		HomepageTest.failedPullUps(notice.findViewById(R.id.pull_huadong_jiugong));
		// The private FinalHttp client is reached by reflection so that an interceptor can record
		// the key and cookie headers of later requests. A CopyOnWriteArrayList is used because the
		// interceptor may add entries on another thread while the test reads them.
		Field field = NoticeActivity.class.getDeclaredField("finalHttp");
		field.setAccessible(true);
		List<String> sent = new CopyOnWriteArrayList<>();
		((DefaultHttpClient) ((FinalHttp) field.get(notice)).getHttpClient()).addRequestInterceptor((request, context) -> {
			sent.add(String.valueOf(request.getFirstHeader("key")));
			sent.add(String.valueOf(request.getFirstHeader("cookie")));
		});
		HomepageTest.pull(notice.findViewById(R.id.pull_huadong_jiugong), true);
		waitFor(() -> list.getCount() == 8);
		assertEquals("公告1", HomepageTest.title(list, 7));
		assertEquals(List.of("key: " + DemoApplication.getInstance().getKey(),
				"cookie: " + DemoApplication.getPreference(notice, "cookiess")), sent);
	}
}
