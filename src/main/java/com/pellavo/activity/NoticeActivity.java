/*
 * Shows a paged list of notices loaded from the server, with a pull-down gesture that reloads from
 * the start and a pull-up gesture that loads the next page. getData sends a request whose offset
 * and page size come from firstReturnCount and maxReturnCount. On success, parseList stores the
 * rows in the shared list field, and a message to handle appends them to the adapter. Every
 * outcome goes through handle, which ends the refresh animations and closes the progress dialog.
 * With no network, cached data from getFromDBhome is shown instead, and a drag-out side menu
 * switches between the app's list screens.
 */
package com.pellavo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import com.pellavo.adapter.Activity_homepage_Adapter;
import com.pellavo.model.JsonResult;
import com.pellavo.model.Leave;
import com.pellavo.util.HttpJson;
import com.pellavo.util.Interface;
import com.pellavo.view.DragLayout;

import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 公告列表页面
 * 
 */
public class NoticeActivity extends BaseActivity {

	/*****************************************************************************/

	LinearLayout main_set;

	String KEY;
	String RESULT;

	/*****************************************************************************/
	// 下拉刷新
	PullToRefreshView pullToRefreshView;

	/*****************************************************************************/
	// 滑动加侧拉子页面的控件
	private DragLayout dl;

	ListView lv;
	private Activity_Menu_Adapter menuAdapter;
	/*****************************************************************************/

	Activity_homepage_Adapter adapter = new Activity_homepage_Adapter(this);
	ListView notice_listview;
	List<Leave> list;

	/**
	 * Created in onCreate with the no-argument constructor, so messages run on the main thread.
	 * Message 1 appends the shared list to the adapter, message 2 only ends the refresh state, and
	 * message 3 reloads the username label.
	 */
	protected Handler handle = null;
	ImageView top_image;
	TextView top_text;
	TextView username;
	// 用于判断下拉刷新所需的index标记
	int firstReturnCount = 0;
	// 执行上拉下拉刷新需要的最大条目数
	int maxReturnCount = 6;
	FinalHttp finalHttp = new FinalHttp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		DemoApplication.getInstance().addActivity(this);
		/*****************************************************/
		top_image = (ImageView) this.findViewById(R.id.top_image);
		top_text = (TextView) this.findViewById(R.id.top_text);
		top_text.setText("公告");
		username = (TextView) findViewById(R.id.username);
		if (DemoApplication.getInstance().getName() != null
				&& !"".equals(DemoApplication.getInstance().getName())) {
			username.setText(DemoApplication.getInstance().getName());
		} else {
			username.setText("XXX");
		}
		pullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.pull_huadong_jiugong);
		// 在各种状态会调方法
		pullToRefreshView.setOnHeaderRefreshListener(headListener);
		pullToRefreshView.setOnFooterRefreshListener(footListener);
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					completeRefresh();
					// Reads the list field, not the message, so parseList must have run before
					// message 1 is sent; a null list leaves the adapter unchanged.
					setadapter(list);
					Dialog_s.dismiss();
					break;
				case 2:
					completeRefresh();
					Dialog_s.dismiss();
					break;
				case 3:
					if (DemoApplication.getInstance().getName() != null
							&& !"".equals(DemoApplication.getInstance().getName())) {
						username.setText(DemoApplication.getInstance()
								.getName());
					} else {
						username.setText("XXX");
					}
					break;
				}
			}

		};
		/*****************************************************/

		/*****************************************************/
		if (getNetworkConnectionStatus(this)) {
			// The progress dialog opened here is closed by handle on message 1 or 2, which every
			// getData outcome sends.
			Dialog_s.Process(this);
			getData(false);
		} else {
			// getFromDBhome is called twice, once to test for a cache and again to parse it. The
			// adapter is cleared before message 1 so the cached rows replace the list instead of
			// being added to it.
			if (getFromDBhome() != null) {
				parseList(getFromDBhome());
				adapter.items.clear();
				Message message = new Message();
				message.what = 1;
				handle.sendMessage(message);
			}
			// Reports the missing connection even when cached rows were shown.
			error(1);
		}

		init();
		initDragLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the name label on every return to this screen, so a name edited in SetActivity
		// appears without reloading the list.
		Message message = new Message();
		message.what = 3;
		handle.sendMessage(message);
		System.out.println("恢复");
	}

	/********************************************************************************************************************************************************/

	public void getData(final boolean type) {

		// firstReturnCount is the offset placed in the path and maxReturnCount is the page size.
		// For example, the first load asks for offset 0 with size=6, and one pull-up asks for
		// offset 6.
		String http = Interface.WHCOP_NOTICE_LIST
				+ firstReturnCount + "?size=" + maxReturnCount;
		finalHttp.addHeader("key", DemoApplication.getInstance().getKey());
		finalHttp.addHeader("cookie",
				DemoApplication.getInstance().getPreference(this, "cookiess"));
		finalHttp.get(http, new AjaxCallBack<Object>() {
			// 请求失败回调函数
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed load-more (type true) undoes the offset step taken in onFooterRefresh,
				// so the next pull-up asks for the same page again (6 goes back to 0).
				if (type) {
					firstReturnCount -= maxReturnCount;
				}
				error(5);
				Message message = new Message();
				message.what = 2;
				handle.sendMessage(message);
			}

			// 请求成功回调函数
			public void onSuccess(Object t) {
				if (t.toString() != null) {
					// A status code of "0" means success; any other code is treated like a failed
					// request, including the offset rollback.
					if ("0".equals(HttpJson.parseStatusCode(t.toString()))) {
						parseList(t.toString());
						// A fresh load (type false) clears the old rows so the new page replaces
						// them; a load-more keeps them so the new page is appended.
						if (!type) {
							adapter.items.clear();
						}
						Message message = new Message();
						message.what = 1;
						handle.sendMessage(message);
					} else {
						if (type) {
							firstReturnCount -= maxReturnCount;
						}
						error(6);
						Message message = new Message();
						message.what = 2;
						handle.sendMessage(message);
					}
				}
			}
		});
	}

	// 解析gson
	public List<Leave> parseList(String json) {
		Gson gson = new Gson();
		JsonResult<List<Leave>> result = gson.fromJson(json,
				new TypeToken<JsonResult<List<Leave>>>() {
				}.getType());
		// Overwrites the shared list field, which message 1 later reads in setadapter.
		list = result.getData();
		return list;
	}

	// 为listview 赋值
	public void setadapter(List<Leave> userList) {

		if (userList != null) {
			adapter.items.addAll(userList);
			adapter.notifyDataSetChanged();
		}
	}

	/********************************************************************************************************************************************************/
	/**
	 * 下拉刷新方法
	 */
	private PullToRefreshView.OnHeaderRefreshListener headListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		// 重新开始数据index
		public void onHeaderRefresh(PullToRefreshView view) {

			// Resets paging to the first page of 6, so a pull-down always reloads from the start.
			firstReturnCount = 0;
			maxReturnCount = 6;
			if (getNetworkConnectionStatus(NoticeActivity.this)) {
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

	/**
	 * 上拉加载
	 */
	public PullToRefreshView.OnFooterRefreshListener footListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// Moves the offset forward before the request is sent. getData or the offline branch
			// below moves it back if the page cannot be loaded.
			firstReturnCount += maxReturnCount;
			if (getNetworkConnectionStatus(NoticeActivity.this)) {
				getData(true);
			} else {
				firstReturnCount -= maxReturnCount;
				error(1);
				Message message = new Message();
				message.what = 2;
				handle.sendMessage(message);
			}

			System.out.println("上拉加载");

		}
	};

	/**
	 * Ends both the header and footer animations, because handle cannot tell which gesture started
	 * the request.
	 */
	private void completeRefresh() {
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
	}

	/********************************************************************************************************************************************************/
	/********************************************************************************************************************************************************/

	public void init() {
		// 点击设置按钮
		main_set = (LinearLayout) findViewById(R.id.main_set);
		main_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(NoticeActivity.this, SetActivity.class);
				NoticeActivity.this.startActivity(intent);

			}
		});
		notice_listview = (ListView) this.findViewById(R.id.notice_listview);
		notice_listview.setAdapter(adapter);

		/***********************************************************************************************/
		// 设置子页面
		lv = (ListView) findViewById(R.id.lv);

		// menuImages and menuTitles are parallel arrays, and their order must match the positions
		// handled in the menu's switch below.
		int[] menuImages = { R.drawable.homepage, R.drawable.alarm,
				R.drawable.notice, R.drawable.community };
		String[] menuTitles = { "主页", "报警列表", "公告列表", "治安热点问题反映" };

		menuAdapter = new Activity_Menu_Adapter(this, menuImages, menuTitles);
		lv.setAdapter(menuAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 2 is this screen, so it only closes the drawer. The other entries open
				// their screen and finish this one.
				switch (position) {
				case 0:
					dl.close();
					intent(NoticeActivity.this, HomepageActivity.class);
					finish();
					break;
				case 1:
					dl.close();
					intent(NoticeActivity.this, Alert_list_Activity.class);
					finish();
					break;
				case 2:
					dl.close();
					break;
				case 3:
					dl.close();
					intent(NoticeActivity.this, Event_list_Activity.class);
					finish();
					break;
				default:
					break;
				}

			}
		});
		top_image.setOnClickListener(new View.OnClickListener() {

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
				// 打开界面随机跳转到界面中的位置
				lv.smoothScrollToPosition(new Random().nextInt(30));
			}

			@Override
			public void onClose() {

				shake();
			}

			@Override
			public void onDrag(float percent) {
				// Fades the top button as the drawer opens; for example, percent 0.25 gives alpha
				// 0.75.
				ViewHelper.setAlpha(top_image, 1 - percent);
			}
		});
	}

	private void shake() {
		// 给上面主界面按钮添加的动画效果(摇摆的效果)
		top_image.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns to HomepageActivity and closes this screen instead of leaving the task.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			intent(this, HomepageActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
