/*
 * Shows a paged list of event reports fetched over HTTP, with pull-down to reload from offset
 * zero, pull-up to append the next page of eight, and a side drawer menu for moving to other
 * screens. getData builds the URL from firstReturnCount and maxReturnCount, parseList stores the
 * decoded page in the shared list field, and a what=1 message then makes the handler append that
 * list to the adapter. A what=2 message only ends the refresh, and what=3 redraws the user name.
 * The first page is also saved through saveToDBevent so that an offline start can show it.
 */
package com.pellavo.activity;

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
import com.pellavo.adapter.Activiy_event_Adapter;
import com.pellavo.model.Event_Model;
import com.pellavo.model.JsonResult;
import com.pellavo.util.HttpJson;
import com.pellavo.util.Interface;
import com.pellavo.view.DragLayout;

import java.util.List;
import java.util.Random;

import net.tsz.afinal.http.AjaxCallBack;

//治安热点问题反映列表
public class Event_list_Activity extends BaseActivity{
	ListView community_listview;
	private Activiy_event_Adapter adapter;
	protected Handler handle = null;
	PullToRefreshView pullToRefreshView;
	/**
	 * Last page decoded by parseList; the handler's what=1 case appends it to the adapter, so it
	 * must be set before that message is sent.
	 */
	List<Event_Model>list;
	/**
	 * Offset of the current page, appended to the URL path; it grows by maxReturnCount on each
	 * pull-up and is rolled back when that load fails.
	 */
	int firstReturnCount = 0;
	int maxReturnCount =8;
	ImageView top_image;
	TextView top_text;
	LinearLayout main_set;
	ListView lv;
	private Activity_Menu_Adapter menuAdapter;
	private DragLayout dl;
	TextView  username;
	String KEY,RESULT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_condition);
		DemoApplication.getInstance().addActivity(this);//添加到监控
		adapter = new Activiy_event_Adapter(this, getFinalBitmap());
		top_image=(ImageView) findViewById(R.id.top_image);
		top_text=(TextView) findViewById(R.id.top_text);
		top_text.setText("治安热点问题反映");
		username=(TextView) findViewById(R.id.username);
        // Shows the stored name, or the fixed placeholder when it is null or empty; the what=3
        // case repeats this check so that onResume picks up a changed name.
        if(DemoApplication.getInstance().getName()!=null&& !"".equals(DemoApplication.getInstance().getName())){
        	username.setText(DemoApplication.getInstance().getName());
        }else{
        	username.setText("XXX");
        }
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_huadong_jiugong);
		pullToRefreshView.setOnHeaderRefreshListener(headListener);
		pullToRefreshView.setOnFooterRefreshListener(footListener);
		// Created before any fetch or message below, since every path that finishes a load posts
		// to it.
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Success: stop both refresh spinners, append the last parsed page and close the
				// progress dialog opened by Dialog_s.Process.
				case 1:
					completeRefresh();
					setadapter(list);
					Dialog_s.dismiss();
					break;
				// Failure or offline: only stops the spinners and closes the dialog, so the
				// adapter keeps its current rows.
				case 2:
					completeRefresh();
					Dialog_s.dismiss();
					break;
				case 3:
					if(DemoApplication.getInstance().getName()!=null&& !"".equals(DemoApplication.getInstance().getName())){
			        	username.setText(DemoApplication.getInstance().getName());
			        }else{
			        	username.setText("XXX");
			        }
					break;
				default:
					break;
				}
			}
		};
		// When offline, the saved first page is shown instead, and error(1) is reported whether
		// or not a saved copy exists.
		if (Event_list_Activity.getNetworkConnectionStatus(this)) {
			Dialog_s.Process(this);
			getData(false);
		} 
		else {
			// getFromDBevent is read twice; when it yields null, the list stays empty and only
			// error(1) is reported.
			if(getFromDBevent()!=null){
			parseList(getFromDBevent());
			// Clearing before the what=1 message makes the saved page replace any existing rows
			// instead of adding to them.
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
	    //update判断
	    Message message = new Message();
		message.what = 3;
		handle.sendMessage(message);
	   }
	/**
	 * 下拉刷新
	 */
	private PullToRefreshView.OnHeaderRefreshListener headListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Pull-down always restarts from offset 0 with a page of 8, and getData(false) then
			// clears the rows and saves the new first page.
			firstReturnCount = 0;
			maxReturnCount=8;
			if (Event_list_Activity.getNetworkConnectionStatus(Event_list_Activity.this)) {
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
			// The offset is advanced before the request, e.g. from 8 to 16, and undone when there
			// is no network so that a later pull-up asks for the same page again.
			firstReturnCount = firstReturnCount + maxReturnCount;
			if (Event_list_Activity.getNetworkConnectionStatus(Event_list_Activity.this)) {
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
	 * type is true for an appended page and false for a first-page reload; with firstReturnCount
	 * 16 the URL ends in 16?size=8.
	 */
	public void getData(final boolean type) {
		String url = Interface.WHCOP_EVENT_LIST + firstReturnCount
				+ "?size=" + maxReturnCount;
		finalHttp = getFinalHttp(this);
		finalHttp.get(url, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				if (t.toString()!= null) {
					// Only a parsed status code of "0" counts as success; any other code is
					// handled like a failed load, with the offset rolled back for appends.
					if("0".equals(HttpJson.parseStatusCode(t.toString()))){
					System.out.println("返回的数据"+t.toString());
					// Only the first page is saved, for an offline start to show.
					if (!type) {
						saveToDBevent(t.toString());
					}
			    	parseList(t.toString());
					// Clearing after parsing makes a first-page reload replace the rows, while an
					// appended page is added after the existing ones.
					if (!type) {
						adapter.items.clear();
					}
					Message message = new Message();
					message.what = 1;
					handle.sendMessage(message);
				} 
					else {
						if (type) {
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
				// A network failure on an append undoes the offset step made in onFooterRefresh.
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
	 * Decodes a JsonResult wrapper whose data is a list of Event_Model, storing it in list as well
	 * as returning it.
	 */
	public List<Event_Model> parseList(String json) {
		 JsonResult<List<Event_Model>> result = new
		 Gson().fromJson(json, new
		 TypeToken<JsonResult<List<Event_Model>>>() {
		 }.getType());
		 list = result.getData();
		 return list;
	}

	public void setadapter(List<Event_Model>data) {
		// A null page leaves the rows and the list view unchanged.
		if (data != null) {
		adapter.items.addAll(data);
		adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both ends are completed because either pull gesture may have started the load.
	 */
	private void completeRefresh() {
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
	}
	public void init(){
		main_set=(LinearLayout) findViewById(R.id.main_set);
		main_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent(Event_list_Activity.this, SetActivity.class);
				
			}
		});
		community_listview=(ListView) findViewById(R.id.community_listview);
		community_listview.setAdapter(adapter);
		lv = (ListView) findViewById(R.id.lv);
		int[] menuImages = { R.drawable.homepage,R.drawable.alarm, R.drawable.notice,
				 R.drawable.community };
		String[] menuTitles = { "主页","报警列表","公告列表","治安热点问题反映"};
		menuAdapter = new Activity_Menu_Adapter(this,
				menuImages, menuTitles);
		lv.setAdapter(menuAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rows follow menuTitles; each choice closes the drawer, opens that screen and
				// finishes this one, except position 3, which is this screen and only closes the
				// drawer.
				switch (position) {
				case 0:
					dl.close();
					intent(Event_list_Activity.this ,HomepageActivity.class);
					finish();
					break;
				case 1:
					dl.close();
					intent(Event_list_Activity.this ,Alert_list_Activity.class);
					finish();
					break;
				case 2:
					dl.close();
					intent(Event_list_Activity.this, NoticeActivity.class);
					finish();
					break;
				case 3:
					dl.close();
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
                // Scrolls the menu list to a random position from 0 to 29 each time the drawer
                // opens.
                lv.smoothScrollToPosition(new Random().nextInt(30));
            }

            @Override
            public void onClose() {
                shake();
            }

            @Override
            public void onDrag(float percent) {
                // Fades the menu button as the drawer opens: at 25% open its alpha is 0.75, and it
                // is invisible when fully open.
                ViewHelper.setAlpha(top_image, 1 - percent);
            }
        });
	}
	private void shake() {
		top_image.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.shake));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press opens HomepageActivity and finishes this screen instead of going
		// back in the stack; repeats of a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			intent(this,HomepageActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
