/*
 * Logs in with a phone number and a verification code. When DemoApplication already holds an
 * account, it goes straight to the home screen. Otherwise the number is prefilled from gettel. The
 * code button requests a code and starts a 60-second countdown that locks the button. Login posts
 * the number and code; on status "0" it saves cookies, the key and the user fields in
 * DemoApplication, then opens the home screen and finishes.
 */
package com.pellavo.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.util.HttpJson;
import com.pellavo.util.Interface;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LandingActivity
 * @Description: 登陆界面
 * 
 */
public class LandingActivity extends BaseActivity {
	/**
	 * The click attributes name the handler methods, so renaming loign or verification without
	 * updating these strings breaks the buttons.
	 */
	@ViewInject(id = R.id.login_account)
	EditText login_account;
	@ViewInject(id = R.id.login_password)
	EditText login_password;
	@ViewInject(click = "loign", id = R.id.button_loign)
	Button button_loign;
	@ViewInject(click = "verification", id = R.id.button_verification)
	Button verification;
	ImageView top_image;
	TextView top_text;
	String account, password,KEY,RESULT ;



	private TimeCount time;
	boolean timetype = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
		DemoApplication.getInstance().addActivity(this);
		// A stored account means an earlier login succeeded, so tags are set and this screen is
		// replaced by the home screen.
		if(DemoApplication.getInstance().getAccount()!=null){
			setTags();
			intent(LandingActivity.this, HomepageActivity.class);
			finish();
		}else {
			String tel = gettel();
		
			// A null number from gettel becomes empty text, and the empty field then triggers the
			// prompt to enter the number by hand.
			if (tel == null) {
				login_account.setText("");
			} else {
				login_account.setText(tel);
			}

			if (login_account.getText().length() == 0) {
				toast("没有获取到您的手机号,请手动输入!", LandingActivity.this);
			}
		}

		init();
	}

	public void init() {
		top_image = (ImageView) findViewById(R.id.top_image);
		top_text = (TextView) findViewById(R.id.top_text);
		top_text.setText("用户登陆");
		top_image.setVisibility(View.GONE);
	}

	/*
	 * 登陆
	 */
	public void loign(View v) {
		
		if (getNetworkConnectionStatus(LandingActivity.this)) {
			 // The password field holds the received code, which post sends as verifyCode. Both
			 // values are trimmed.
			 password = login_password.getText().toString().trim();
			account = login_account.getText().toString().trim();
			// The number is checked before any request. A bad format reports error 7 here, while
			// the code button reports error 2 for the same check.
			if (!isMobileNum(account)) {
				error(7);
			} else {
				post(account, password);
			}
		}else{
			error(1);
		}

	}

	public void post(String accountName, String verifyCode) {
		
		AjaxParams params = new AjaxParams();
		params.put("accountName", accountName);
		params.put("verifyCode", verifyCode);
		String url = Interface.WHCOP_LANDING_URL;
		finalHttp = getFinalHttp(this);
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				
				  // Cookies are saved from every successful HTTP response, before and
				  // independently of the status code check.
				  DefaultHttpClient client = (DefaultHttpClient) finalHttp.getHttpClient();
				  getCookie(client);
				// The session key comes from the top-level "key" field, and the account name, uid
				// and user name come from the nested "data" object.
				if ("0".equals(HttpJson.parseStatusCode(t.toString()))) {

						try {
						JSONObject json = new JSONObject(t.toString());
						KEY = json.getString("key");
						JSONObject data = new JSONObject(json.getString("data"));

						DemoApplication.getInstance().setKey(KEY);
						DemoApplication.getInstance().setAccount(account);
						DemoApplication.getInstance().setaccountName(data.getString("accountName"));
						DemoApplication.getInstance().setAccountid(data.getString("uid"));
						DemoApplication.getInstance().setName(data.getString("userName"));
						setTags();

					} catch (JSONException e) {
						e.printStackTrace();
					}
						intent(LandingActivity.this, HomepageActivity.class);
						finish();
				} else {
					 error(6);
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("错误返回！" + t);
				System.out.println("错误返回@" + errorNo);
				System.out.println("错误返回#" + strMsg);
				error(5);
			}
		});
	}
	 /**
	  * Joins non-empty cookies as "name=value;" pairs; cookies a=1 and b=2 give "a=1;b=2;". With
	  * no cookies, an empty string is saved under "cookiess".
	  */
	 private   void getCookie(HttpClient httpClient) {
	    	List<Cookie> cookies = ((AbstractHttpClient)httpClient).getCookieStore().getCookies();
	    	    StringBuffer sb = new StringBuffer();
    	    for (int i = 0; i < cookies.size(); i++){
    	      
    	        Cookie cookie = cookies.get(i);
    	        String cookieName = cookie.getName();
    	        String cookieValue = cookie.getValue();
    	        if(!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)){
    	        
    	        sb.append(cookieName + "=");
    	        sb.append(cookieValue + ";");
    	        } 
    	       
    	      
    	    }
    	
    	    DemoApplication.getInstance().savePreference(LandingActivity.this, "cookiess",sb.toString());
	    }


	public void verification(View v) {
		if (getNetworkConnectionStatus(LandingActivity.this)) {
			account = login_account.getText().toString().trim();
			if (isMobileNum(account)) {
				// The total is 60,000 ms with a tick every 1,000 ms. The countdown starts before
				// the request, so the button stays locked even if the request fails.
				time = new TimeCount(1 * 60 * 1000, 1000);
				time.start();
				get(account);
			} else {
				error(2);
			}
		}else{
			error(1);
		}

	}

	/**
	 * The number is appended directly to the endpoint. Any successful HTTP response shows the
	 * success toast without checking the body.
	 */
	public void get(String accountName) {
		
		String url = Interface.WHCOP_VERIFICATION_CODE;
		url=url+accountName;
		System.out.println("URL"+url);
		getFinalHttp(this).get(url, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				System.out.println("返回的"+t.toString());
				toast("验证码获取成功!", LandingActivity.this);
			
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				error(4);
			}

		});
	}




	/**
	 * onTick keeps the button disabled and shows the whole seconds left, so 45,500 ms remaining
	 * shows 45. onFinish restores the label and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			verification.setText("获取密码");
			verification.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			verification.setClickable(false);

			verification.setText(millisUntilFinished / 1000 + "秒");
			if("0".equals(RESULT)){
				timefinish();
			}

		}
	}
	public void timefinish(){
		verification.setText("获取密码");
		if(timetype==true){
			timetype=false;
			error(3);
		}
	}
	
	
}
