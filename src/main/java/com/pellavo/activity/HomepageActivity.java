/*
 * Shows a paged list of notices from the server, with a side menu that drags open, pull-down
 * refresh and pull-up loading of more items. getData's callbacks parse each response into the
 * shared `list` field and post messages to `handle`. Message 1 appends that list to the adapter,
 * message 2 only ends the refresh spinner and progress dialog, and message 3 refreshes the user
 * name label. Paging uses firstReturnCount as the offset and maxReturnCount as the page size.
 * Without a network the cached first page is shown, and every launch also runs a version check.
 */
package com.pellavo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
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
import android.widget.RelativeLayout;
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
import com.pellavo.util.Update;
import com.pellavo.view.DragLayout;

import java.util.List;
import java.util.Random;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class HomepageActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Created with the activity itself. Its items list is cleared for first-page loads and
     * appended to by setadapter, so it holds every page loaded so far.
     */
    private Activity_homepage_Adapter adapter = new Activity_homepage_Adapter(
            HomepageActivity.this);
    private ListView main_listview;
    private TextView tv_noimg;
    String KEY;
    String RESULT;
    private ImageView iv_icon;
    private ListView lv; // 侧拉菜单
    private DragLayout dl;
    private TextView top_text;
    private RelativeLayout gotopolice, reactionwasrecorded;
    private LinearLayout main_set;
    /**
     * Holds only the most recently parsed page. parseList must run before message 1 is posted,
     * because the handler reads this field rather than receiving the data in the message.
     */
    List<Leave> list;
    private TextView username;
    private ImageView userimage;
    private Activity_Menu_Adapter menuAdapter;
    PullToRefreshView pullToRefreshView;
    /**
     * Offset sent in the request URL. The footer listener raises it by maxReturnCount before a
     * request and lowers it again on failure, so after two successful loads of more items it is
     * 16.
     */
    int firstReturnCount = 0;
    int maxReturnCount = 8;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there; the
     * network callbacks and onCreate reach the views only by posting messages here.
     */
    Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Appends rather than replaces, so first-page paths clear adapter.items before
                // posting this message to avoid duplicating rows.
                case 1:
                    completeRefresh(pullToRefreshView);
                    setadapter(list);
                    Dialog_s.dismiss();
                    break;

                // Used for every failure and offline case: the spinner and dialog stop and the
                // list stays as it was.
                case 2:
                    completeRefresh(pullToRefreshView);
                    Dialog_s.dismiss();
                    break;
                // Repeats the rule from initView: a null or empty name shows the placeholder text.
                case 3:
                    if (DemoApplication.getInstance().getName() != null
                            && !DemoApplication.getInstance().getName().equals("")) {
                        username.setText(DemoApplication.getInstance().getName());
                    } else {
                        username.setText("XXX");
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DemoApplication.getInstance().addActivity(this);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_huadong_jiugong);
        pullToRefreshView.setOnHeaderRefreshListener(headListener);
        pullToRefreshView.setOnFooterRefreshListener(footListener);
        System.out.println("手机型号Product Model: " + android.os.Build.MODEL + ","
                + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + ","
                + Build.MANUFACTURER);
        // Online, the first page is fetched with type false, which both caches it and replaces the
        // list. Offline, the cached JSON (if any) is parsed and shown, and error 1 is reported
        // either way.
        if (getNetworkConnectionStatus(HomepageActivity.this)) {
            Dialog_s.Process(this);
            getData(false);
        } else {
            if (getFromDBhome() != null) {
                parseList(getFromDBhome());
                // Message 1 is handled only after onCreate returns, so initView has already
                // attached the adapter when these items are appended.
                adapter.items.clear();
                Message message = new Message();
                message.what = 1;
                handle.sendMessage(message);
            }
            error(1);

        }
        // The drag listener refers to iv_icon and the menu list, which initView assigns next; this
        // order works because the listener runs only after a drag.
        initDragLayout();
        initView();
        newapk();
    }

    private void initView() {
        iv_icon = (ImageView) findViewById(R.id.top_image);
        top_text = (TextView) findViewById(R.id.top_text);
        top_text.setText("武汉公安在线报警APP");
        userimage = (ImageView) findViewById(R.id.userimage);
        userimage.setBackgroundResource(R.drawable.userimage1);
        tv_noimg = (TextView) findViewById(R.id.iv_noimg);
        main_listview = (ListView) findViewById(R.id.main_listview);
        main_listview.setAdapter(adapter);
        username = (TextView) findViewById(R.id.username);
        if (DemoApplication.getInstance().getName() != null
                && !DemoApplication.getInstance().getName().equals("")) {
            username.setText(DemoApplication.getInstance().getName());
        } else {
            username.setText("XXX");
        }
        // 生成动态数组，加入数据
        lv = (ListView) findViewById(R.id.lv);
        // Parallel to menuTitles: index i of both forms menu row i, and the positions in
        // onItemClick depend on this order.
        int[] menuImages = {R.drawable.homepage, R.drawable.alarm, R.drawable.notice,
                R.drawable.community};
        String[] menuTitles = {"主页", "报警列表", "公告列表", "治安热点问题反映"};
        menuAdapter = new Activity_Menu_Adapter(this, menuImages, menuTitles);
        lv.setAdapter(menuAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Position 0 is this screen, so nothing else opens. Positions 1–3 start another
                // screen and finish this one, so it leaves the back stack.
                switch (position) {
                    case 0:
                        dl.close();
                        break;
                    case 1:
                        dl.close();
                        intent(HomepageActivity.this, Alert_list_Activity.class);
                        finish();
                        break;
                    case 2:
                        dl.close();
                        intent(HomepageActivity.this, NoticeActivity.class);
                        finish();
                        break;
                    case 3:
                        dl.close();
                        intent(HomepageActivity.this, Event_list_Activity.class);
                        finish();
                        break;
                }
            }
        });

        iv_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dl.open();
            }
        });
        // These three views use this activity as their listener, and onClick routes them by view
        // id.
        gotopolice = (RelativeLayout) findViewById(R.id.gotopolice);
        gotopolice.setOnClickListener(this);

        reactionwasrecorded = (RelativeLayout) findViewById(R.id.reactionwasrecorded);
        reactionwasrecorded.setOnClickListener(this);

        main_set = (LinearLayout) findViewById(R.id.main_set);
        main_set.setOnClickListener(this);

    }

    // **************************************下拉刷新和自动刷新****************************************
    //刷新主页公告信息
    public void getData(final boolean type) {
        // type false loads the first page: it caches the response and replaces the list. type true
        // appends the next page. With offset 8 and size 8, the request is the endpoint followed by
        // "8?size=8".
        String url = Interface.WHCOP_NOTICE_LIST
                + firstReturnCount + "?size=" + maxReturnCount;

        getFinalHttp(this).get(url, new AjaxCallBack<Object>() {
            public void onSuccess(Object t) {
                if (t.toString() != null) {
                    // A status code of "0" marks success. Only first-page responses are cached, so
                    // an offline start always shows the first page.
                    if ("0".equals(HttpJson.parseStatusCode(t.toString()))) {
                        if (!type) {
                            saveToDBhome(t.toString());
                        }
                        parseList(t.toString());
                        // A next page is not cleared, so its items follow the rows already shown.
                        if (!type) {
                            adapter.items.clear();
                        }
                        Message message = new Message();
                        message.what = 1;
                        handle.sendMessage(message);

                    } else {
                        // Undoes the footer listener's increase so that a retry asks for the same
                        // page, for example 16 back to 8.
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

            // A transport failure reports error 5, while a server-side non-zero status reports
            // error 6. Both roll back the offset for next-page loads.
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
    //列表新闻消息解析
    public List<Leave> parseList(String json) {
        // TypeToken keeps the generic List<Leave> type, which erasure would otherwise lose. The
        // result is stored in `list` as well as returned.
        JsonResult<List<Leave>> result = new Gson().fromJson(
                json, new TypeToken<JsonResult<List<Leave>>>() {
                }.getType());
        list = result.getData();
        return list;
    }

    public void setadapter(List<Leave> data) {

        // A null page (no data in the response) leaves the adapter untouched.
        if (data != null) {
            adapter.items.addAll(data);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Pulling down restarts paging at offset 0 with 8 items and replaces the list. Offline,
     * message 2 is still needed to stop the spinner.
     */
    private PullToRefreshView.OnHeaderRefreshListener headListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            firstReturnCount = 0;
            maxReturnCount = 8;
            if (getNetworkConnectionStatus(HomepageActivity.this)) {
                getData(false);

            } else {

                Message message = new Message();
                message.what = 2;
                handle.sendMessage(message);

                error(1);
            }
        }
    };

    public PullToRefreshView.OnFooterRefreshListener footListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // The offset advances before the request, for example from 0 to 8. Offline, it is
            // restored at once because no request is made.
            firstReturnCount = firstReturnCount + maxReturnCount;
            if (getNetworkConnectionStatus(HomepageActivity.this)) {
                getData(true);
            } else {
                firstReturnCount = firstReturnCount - maxReturnCount;

                Message message = new Message();
                message.what = 2;
                handle.sendMessage(message);

                error(1);
            }
        }
    };

    /**
     * onOpen scrolls the menu to a random position from 0 to 29. onDrag fades the top icon to 1 −
     * percent, so a 25% drag gives alpha 0.75 and a fully open menu hides the icon. onClose shakes
     * the icon.
     */
    private void initDragLayout() {
        dl = (DragLayout) findViewById(R.id.dl);

        dl.setDragListener(new DragLayout.DragListener() {

            @Override
            public void onOpen() {
                // 随机滚动到菜单中的某个位置
                lv.smoothScrollToPosition(new Random().nextInt(30));
            }

            @Override
            public void onDrag(float percent) {
                ViewHelper.setAlpha(iv_icon, 1 - percent); // 抽取的方法, 用来解决api兼容问题
            }

            @Override
            public void onClose() {
                // 左面板关闭时, 主面板做一个抖动动画
                shake();
            }
        });

    }

    /**
     * Sends message 3 so that a name changed while another screen was in front appears on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Message message = new Message();
        message.what = 3;
        handle.sendMessage(message);
    }

    private void shake() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画
        iv_icon.startAnimation(shake); // 开始动画
    }

    @Override
    public void onClick(View v) {
        // The two report screens are started first and then overridePendingTransition sets their
        // slide animation; the call must follow the start to take effect.
        switch (v.getId()) {
            case R.id.main_set:
                intent(HomepageActivity.this, SetActivity.class);
                break;
            case R.id.gotopolice:
                intent(this, NewAlertActivity.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.in_from_left);
                break;
            case R.id.reactionwasrecorded:
                intent(this, NewEventActivity.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.in_from_left);
                break;
        }
    }

    /**
     * *******************************获取新版本*****************************
     */

    public void newapk() {
        getVersion();
    }

    /**
     * Asks the server for the current version info. On status "0" it reads the download URL and
     * version string from "data", stores the URL in updateDownloadUrl before compareVersion and
     * the Update check run, and starts the update check only when compareVersion returns true.
     * JSON errors are only printed.
     */
    public void getVersion() {
        AjaxParams params = new AjaxParams();
        String url = Interface.WHCOP_NEW_apk;
        System.out.println("更新路径" + url);
        finalHttp = getFinalHttp(this);
        finalHttp.get(url, params, new AjaxCallBack<Object>() {
            public void onSuccess(Object t) {
                if ("0".equals(HttpJson.parseStatusCode(t.toString()))) {
                    try {
                        System.out.println("返回数据" + t.toString());
                        JSONObject json = new JSONObject(t.toString());

                        // getString returns the nested value's text, which is then parsed again as
                        // an object.
                        JSONObject data = new JSONObject(json.getString("data"));
                        System.out.println("apk" + data.getString("androidDownloadURL"));
                        updateDownloadUrl = data.getString("androidDownloadURL");
                        String version = data.getString("android");
                        if (compareVersion(version)) {
                            System.out.println("需要更新");
                            Update mUpdateManager = new Update(HomepageActivity.this);
                            mUpdateManager.checkUpdateInfo();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    error(6);
                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                error(5);
            }
        });
    }

    // ****************************退出应用***********************************

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key event (repeat count 0) opens the exit dialog and is consumed by
        // returning true. Held-key repeats and all other keys go to the default handling.
        boolean rel = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                    rel = true;
                } else {
                    rel = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                rel = super.onKeyDown(keyCode, event);
                break;
        }
        return rel;
    }

    /**
     * Replaces the default finish with a confirmation dialog: the positive button finishes, and
     * the negative button's empty handler just lets the dialog dismiss.
     */
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle("确认退出吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

}
