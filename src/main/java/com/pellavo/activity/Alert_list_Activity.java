/*
 * Shows the user's alerts as Police items fetched in pages of eight, with pull-down to reload the
 * first page and pull-up to append the next. HTTP callbacks post to a Handler: message 1 ends
 * refreshing and appends the parsed page, message 2 only ends refreshing, and message 3, sent from
 * onResume, refreshes the user-name label. The first page's raw JSON is saved through
 * saveToDBalert so that a start without network can show it from getFromDBalert. A sliding
 * DragLayout menu with four entries and the back key lead to other screens.
 */
package com.pellavo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.wh.cop.app.vlc.Dialog_s;
import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.Refresh.PullToRefreshView;
import com.pellavo.adapter.Activity_Menu_Adapter;
import com.pellavo.adapter.Activity_alert_Adapter;
import com.pellavo.model.JsonResult;
import com.pellavo.model.Police;
import com.pellavo.util.HttpJson;
import com.pellavo.util.Interface;
import com.pellavo.view.DragLayout;

import java.util.List;
import java.util.Random;

import net.tsz.afinal.http.AjaxCallBack;

public class Alert_list_Activity extends BaseActivity {

	/**
	 * The adapter's items are what the list shows; first-page loads clear them and later pages
	 * append.
	 */
	private Activity_alert_Adapter adapter;
	TextView username;
	LinearLayout main_set;
	PullToRefreshView pullToRefreshView;
	ImageView top_image;
	TextView top_text;
	/**
	 * Latest parsed page, written by parseList and read by the Handler's case 1, so each message 1
	 * must follow a parseList call.
	 */
	List<Police> list;
	ListView lv;
	private Activity_Menu_Adapter menuAdapter;
	private DragLayout dl;
	String KEY;
	String RESULT;
	ListView police_lisr_listview;

	protected Handler handle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police_list);
		// Registered so that DemoApplication.exit can finish this screen.
		DemoApplication.getInstance().addActivity(this);
		adapter = new Activity_alert_Adapter(Alert_list_Activity.this, getFinalBitmap());
		top_image = (ImageView) findViewById(R.id.top_image);
		top_text = (TextView) findViewById(R.id.top_text);
		top_text.setText("我的报警");
		username = (TextView) findViewById(R.id.username);
		// A null or empty stored name shows the placeholder "XXX"; case 3 repeats this check.
		if (DemoApplication.getInstance().getName() != null
				&& !"".equals(DemoApplication.getInstance().getName())) {
			username.setText(DemoApplication.getInstance().getName());
		} else {
			username.setText("XXX");
		}
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_huadong_jiugong);
		pullToRefreshView.setOnHeaderRefreshListener(headListener);
		pullToRefreshView.setOnFooterRefreshListener(footListener);
		handle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 初始化视图

					completeRefresh();
					setadapter(list);
					Dialog_s.dismiss();
					break;
				case 2:
					completeRefresh();
					Dialog_s.dismiss();
					break;

				// Sent from onResume so that a name changed while this screen was hidden appears
				// on return.
				case 3:
					if (DemoApplication.getInstance().getName() != null
							&& !"".equals(DemoApplication.getInstance().getName())) {
						username.setText(DemoApplication.getInstance()
								.getName());
					} else {
						username.setText("XXX");
					}
					break;

				default:
					break;
				}

			};

		};
		// Without a network, the saved first page is shown and error(1) is still reported.
		if (getNetworkConnectionStatus(Alert_list_Activity.this)) {
			Dialog_s.Process(Alert_list_Activity.this);
			getData(false);
		} else {

			// getFromDBalert is called twice, once to test for saved data and once to parse it.
			if (getFromDBalert() != null) {
				parseList(getFromDBalert());
				// Clearing before message 1 makes the saved page replace the list rather than add
				// to it.
				adapter.items.clear();
				Message message = new Message();
				message.what = 1;
				handle.sendMessage(message);

			}
			error(1);
		}
		init();
		initDragLayout();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Message message = new Message();
		message.what = 3;
		handle.sendMessage(message);
		System.out.println("恢复");

	}

	/**
	 * Offset of the next page to request; a pull-up adds maxReturnCount, so after two pull-ups it
	 * is 16.
	 */
	int firstReturnCount = 0;

	int maxReturnCount = 8;

	/**
	 * type false loads the first page (saved, replaces the list) and type true loads a further
	 * page (appended).
	 */
	public void getData(final boolean type) {
		// Offset and page size form the URL, e.g. offset 8 gives the base followed by "8?size=8".
		String url = Interface.WHCOP_ALERT_LIST + firstReturnCount + "?size=" + maxReturnCount;
		System.out.println("url" + url);
		finalHttp = getFinalHttp(this);
		finalHttp.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				if (t.toString() != null) {
					// Only status code "0" counts as success; any other code takes the error(6)
					// branch.
					if ("0".equals(HttpJson.parseStatusCode(t.toString()))) {
						System.out.println("返回的数据" + t.toString());
						// Only the first page is kept, for an offline start to show.
						if (!type) {
							saveToDBalert(t.toString());
						}
						parseList(t.toString());
						if (!type) {
							adapter.items.clear();
						}
						Message message = new Message();
						message.what = 1;
						handle.sendMessage(message);
					} else {
						if (type) {
							// Undoes the advance made by footListener, e.g. 8 back to 0, so the
							// next pull-up asks for the same page again.
							firstReturnCount = firstReturnCount - maxReturnCount;
						}
						error(6);
						Message message = new Message();
						message.what = 2;
						handle.sendMessage(message);
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (type) {
					firstReturnCount = firstReturnCount - maxReturnCount;
				}
				error(5);
				Message message = new Message();
				message.what = 2;
				handle.sendMessage(message);
			}
		});
	}

	/**
	 * Gson reads a JsonResult wrapping a Police list; the list is stored in the field and also
	 * returned. Malformed JSON makes Gson throw.
	 */
	public List<Police> parseList(String json) {
		JsonResult<List<Police>> result = new Gson().fromJson(json,
				new TypeToken<JsonResult<List<Police>>>() {
				}.getType());
		list = result.getData();
		return list;
	}

	public void setadapter(List<Police> data) {

		// A page with no data leaves the shown items unchanged but still notifies nothing.
		if (data != null) {
			adapter.items.addAll(data);
			adapter.notifyDataSetChanged();
		}

	}

	/** 下拉刷新 */
	private PullToRefreshView.OnHeaderRefreshListener headListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Pull-down always restarts from offset 0 with a page size of 8.
			firstReturnCount = 0;
			maxReturnCount = 8;
			if (getNetworkConnectionStatus(Alert_list_Activity.this)) {
				getData(false);

			} else {
				error(1);
				Message message = new Message();
				message.what = 2;
				handle.sendMessage(message);

			}
			System.out.println("下拉刷新");
		}
	};

	public PullToRefreshView.OnFooterRefreshListener footListener = new PullToRefreshView.OnFooterRefreshListener() {

		@Override
		public void onFooterRefresh(PullToRefreshView view) {

			// The offset is advanced before the request and undone here when offline, or in
			// getData on failure.
			firstReturnCount = firstReturnCount + maxReturnCount;
			if (getNetworkConnectionStatus(Alert_list_Activity.this)) {
				getData(true);

			} else {
				firstReturnCount = firstReturnCount - maxReturnCount;
				error(1);
				Message message = new Message();
				message.what = 2;
				handle.sendMessage(message);

			}
			System.out.println("上拉加载");

		}

	};

	/**
	 * Ends both header and footer refresh indicators, whichever one was started.
	 */
	private void completeRefresh() {
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();

	}

	public void init() {
		main_set = (LinearLayout) findViewById(R.id.main_set);
		main_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent(Alert_list_Activity.this, SetActivity.class);
			}
		});
		police_lisr_listview = (ListView) findViewById(R.id.police_lisr_listview);
		police_lisr_listview.setAdapter(adapter);
		lv = (ListView) findViewById(R.id.lv);
		int[] menuImages = { R.drawable.homepage, R.drawable.alarm,
				R.drawable.notice, R.drawable.community };
		String[] menuTitles = { "主页", "报警列表", "公告列表", "治安热点问题反映" };
		menuAdapter = new Activity_Menu_Adapter(this, menuImages, menuTitles);
		lv.setAdapter(menuAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions follow the order of menuTitles; position 1 is this screen, so it only
				// closes the drawer.
				switch (position) {
				case 0:
					dl.close();
					intent(Alert_list_Activity.this, HomepageActivity.class);
					finish();
					break;
				case 1:
					dl.close();
					break;
				case 2:
					dl.close();
					intent(Alert_list_Activity.this, NoticeActivity.class);
					finish();
					break;

				case 3:
					dl.close();
					intent(Alert_list_Activity.this, Event_list_Activity.class);
					finish();
					break;
				default:
					break;
				}

			}
		});
		top_image.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dl.open();

			}
		});

	}

	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.policelistdl);
		dl.setDragListener(new DragLayout.DragListener() {

			@Override
			public void onOpen() {
				// Scrolls the menu to a random position from 0 to 29.
				lv.smoothScrollToPosition(new Random().nextInt(30));
			}

			@Override
			public void onClose() {
				shake();
			}

			@Override
			public void onDrag(float percent) {

				// The top image fades as the drawer opens, e.g. a percent of 0.25 gives an alpha
				// of 0.75.
				ViewHelper.setAlpha(top_image, 1 - percent);
			}
		});

	}

	private void shake() {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		top_image.startAnimation(shake);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press goes to HomepageActivity and finishes this screen; key repeats
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			intent(Alert_list_Activity.this, HomepageActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
