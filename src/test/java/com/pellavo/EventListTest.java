/*
 * Tests the event screens against the local server. After signing in, the tests file events
 * through Reports and check the list, the detail with its photos, the detail without media, and
 * paging after failed pull-ups.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pellavo.activity.Event_list_Activity;
import com.pellavo.activity.Event_list_nextActivity;
import com.pellavo.activity.R;
import com.pellavo.model.Event_Model;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventListTest extends AppTest {

	@Test
	public void eventListAndItsDetail() throws Exception {
		signIn("13900139000");
		// The first event has two photos and the second has none; being newer, the second one is
		// row 0.
		Reports.event("夜市路灯坏了", Reports.file(work, "a.png"), Reports.file(work, "b.png"));
		Reports.event("路口积水");
		Event_list_Activity list = Robolectric.buildActivity(Event_list_Activity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.community_listview);
		waitFor(() -> lv.getChildCount() == 2);
		View row = lv.getChildAt(1);
		assertEquals("夜市路灯坏了", text(row, R.id.community_content));
		String time = text(row, R.id.community_time);
		// The list shows the raw timestamp rather than a relative label as the alert list does,
		// and the detail must show exactly the same text.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		row.findViewById(R.id.communitadapter).performClick();
		Event_list_nextActivity detail = next(Event_list_nextActivity.class);
		assertEquals("夜市路灯坏了", text(detail, R.id.communitynext_context));
		assertEquals(time, text(detail, R.id.communitynext_time));
		GridView photos = (GridView) detail.findViewById(R.id.communitnext_image);
		// The photos load asynchronously, hence the wait for two grid children.
		waitFor(() -> photos.getChildCount() == 2);

		lv.getChildAt(0).findViewById(R.id.communitadapter).performClick();
		Event_list_nextActivity bare = next(Event_list_nextActivity.class);
		assertEquals("路口积水", text(bare, R.id.communitynext_context));
		// An event without photos hides its media block once it has loaded.
		waitFor(() -> bare.findViewById(R.id.shitufeige1).getVisibility() == View.GONE);
	}

	@Test
	public void failedPullUpsEndTheLoadingAndSkipNoPage() throws Exception {
		signIn("13900139000");
		// Nine events give one page of eight and one left for the pull-up; the first filed is the
		// oldest, so it is the ninth row.
		for (int i = 1; i <= 9; i++) {
			Reports.event("事件" + i);
		}
		Event_list_Activity list = Robolectric.buildActivity(Event_list_Activity.class).setup().get();
		assertEquals("事件1", ((Event_Model) HomepageTest.ninthAfterFailedPullUps(list, R.id.community_listview)).getContent());
	}
}
