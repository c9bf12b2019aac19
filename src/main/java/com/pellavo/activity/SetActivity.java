/*
 * Settings screen that shows the account and lets the user edit their display name. Leaving
 * through the top button or the back key compares the edited text with the application's name;
 * when they differ, the new name is set locally at once and posted to the server. On a success
 * response the name returned by the server is stored, and on any failure the name captured in
 * oldName is restored. The quit popup clears the account and name, then calls the application's
 * exit().
 */
package com.pellavo.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.util.HttpJson;
import com.pellavo.util.Interface;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity {

	LinearLayout setid;
	TextView settelephone;
	Button quit;
	// UI组件
	ImageView top_image;
	TextView top_text;
	EditText name;
	// 修改失败时恢复的原用户名
	String oldName;

	/****************************************************************************/
	// 退出确认窗口
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		DemoApplication.getInstance().addActivity(this);
		DemoApplication.getInstance().addActivity(this);
		settelephone = (TextView) this.findViewById(R.id.settelephone);
		settelephone.setText(DemoApplication.getInstance().getAccount());
		// UI组件初始化

		top_image = (ImageView) this.findViewById(R.id.top_image);
		top_text = (TextView) this.findViewById(R.id.top_text);
		name = (EditText) this.findViewById(R.id.name);
		// Captured when the screen opens, so a failed update restores the name as it was before
		// this visit.
		oldName = DemoApplication.getInstance().getName();
		name.setText(oldName);

		top_text.setText("设置");
		top_image.setBackgroundResource(R.drawable.ruturn);

		top_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The name is stored locally before the request, so other screens show it right
				// away. finish() runs without waiting for the response, and the callbacks then
				// change only the application-level name and report errors.
				if (!(name.getText().toString()
						.equals(DemoApplication.getInstance().getName()))) {
					DemoApplication.getInstance().setName(
							name.getText().toString());
					post(DemoApplication.getInstance().getAccountid(), name
							.getText().toString());

				}
				finish();
			}
		});

		init();
	}

	public void init() {

		quit = (Button) this.findViewById(R.id.quit);
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showQuitWindow(findViewById(R.id.setid));
			}
		});

	}

	// 使用POST请求修改个人信息

	public void post(String accountid, String userName) {
		AjaxParams params = new AjaxParams();

		params.put("userName", userName);
		String http = Interface.WHCOP_NAME_NEW
				+ accountid;
		// Assigns the finalHttp field from BaseActivity using getFinalHttp, which prepares the
		// client for this request.
		finalHttp = getFinalHttp(this);
		finalHttp.post(http, params, new AjaxCallBack<Object>() {
			// 请求成功回调函数
			@SuppressWarnings("deprecation")
			public void onSuccess(Object t) {
				if ("0".equals(HttpJson.parseStatusCode(t.toString()))) {
					try {
						JSONObject json = new JSONObject(t.toString());
						// The "data" value is read as a string and parsed again, so it must hold a
						// JSON object with userName. If parsing fails, the stack trace is printed
						// and the name set before the request stays in place.
						JSONObject data = new JSONObject(json.getString("data"));
						// 保存服务器返回的用户名
						DemoApplication.getInstance().setName(
								data.getString("userName"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A non-zero status code rolls back the optimistic name change, just as a
					// network failure does in onFailure.
					DemoApplication.getInstance().setName(oldName);
					error(6);
				}

			}

			// 请求失败回调函数
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				DemoApplication.getInstance().setName(oldName);
				error(5);
			}
		});
	}

	/**************************************************************************************************/
	// 弹出窗口 退出
	/************************************************************************************************/
	private void showQuitWindow(View parent) {

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tanchu_chuangkou, null);
		// The popup starts at full display width and a quarter of the display height; its height
		// is changed to a third of the screen height before it is shown.
		popupWindow = new PopupWindow(view,
				windowManager.getDefaultDisplay().getWidth(), windowManager
						.getDefaultDisplay().getHeight() / 4);

		Button bt_ok = (Button) view.findViewById(R.id.main_button1);
		Button bt_cancel = (Button) view.findViewById(R.id.main_button2);

		bt_ok.setText("确定");
		bt_cancel.setText("取消");
		bt_ok.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				// Clears the stored account and name before exit(), so the next login starts with
				// no previous identity.
				DemoApplication.getInstance().setAccount(null);
				DemoApplication.getInstance().setName(null);
				DemoApplication.getInstance().exit();
				finish();

			}
		});
		bt_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		popupWindow.setHeight(getScreenHeight(this) / 3);
		popupWindow.showAsDropDown(parent, 0, -getScreenHeight(this) / 3);

		// 显示PopupWindow
		popupWindow.showAsDropDown(parent);
	}

	/********************************************************************************************************************************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the name the same way the top button does, but also opens HomepageActivity before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!(name.getText().toString()
					.equals(DemoApplication.getInstance().getName()))) {
				DemoApplication.getInstance().setName(
						name.getText().toString());
				post(DemoApplication.getInstance().getAccountid(), name
						.getText().toString());

			}
			intent(this, HomepageActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
