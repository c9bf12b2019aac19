/*
 * Gives every screen shared helpers: an HTTP client carrying the current session key and sign-in
 * cookie, toasts by error code, phone and version checks, picture shrinking and saving for upload,
 * and a small SharedPreferences store holding the last list answers. The static fields pass values
 * between screens that hold no reference to each other: the picker's caller, a newer apk address
 * and a pushed alert's uid. Subclasses register themselves with DemoApplication in onCreate, and
 * onDestroy here removes them again, so that list stays right only when both calls happen.
 */
package com.pellavo.Base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.pellavo.Refresh.PullToRefreshView;
import com.pellavo.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

/**
 * Base of every screen: server access with the session headers, messages, pictures for upload and
 * the last good answer of each list for offline starts.
 */
public class BaseActivity extends FinalActivity {

	public FinalHttp finalHttp;
	private FinalBitmap finalBitmap;

	/** Which screen opened the picker; the picker's answer goes back to it. */
	public static String typeactivity;
	/** Download address of a newer apk, read by Update. */
	public static String updateDownloadUrl;
	/** uid of the alert a push notification names. */
	public static String uuidput;

	/**
	 * Index 0 is null so codes start at 1 and match the numbers in error's comment; a new message
	 * belongs at the end so the earlier codes keep their meaning.
	 */
	private static final String[] ERRORS = { null, "网络连接失败,请检查网络", "手机号码格式不正确,无法获取验证码",
			"验证码已发送,请稍后再试", "验证码获取失败", "请求失败,请稍后再试", "服务器拒绝了请求", "请输入正确的手机号码" };

	/** A new FinalHttp sending the session token ("key") and the sign-in cookie. */
	public FinalHttp getFinalHttp(Context context) {
		// Built anew on each call, so the key and cookie are read at that moment and a sign-in or
		// sign-out is seen by the next request. Either header is left out when its value is null
		// or empty.
		FinalHttp http = new FinalHttp();
		String key = DemoApplication.getInstance().getKey();
		if (!TextUtils.isEmpty(key)) {
			http.addHeader("key", key);
		}
		String cookie = DemoApplication.getPreference(context, "cookiess");
		if (!TextUtils.isEmpty(cookie)) {
			http.addHeader("cookie", cookie);
		}
		return http;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call that subclasses make in onCreate, so the application's list
		// does not keep a destroyed screen.
		DemoApplication.getInstance().removeActivity(this);
	}

	public FinalBitmap getFinalBitmap() {
		// Created on first use and then reused for the life of this activity.
		if (finalBitmap == null) {
			finalBitmap = FinalBitmap.create(this);
		}
		return finalBitmap;
	}

	public static boolean getNetworkConnectionStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when the service is missing, when there is no active network, or when that network
		// is not yet connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void intent(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	public void toast(String text, Context context) {
		Utility.showToast(context, text);
	}

	/**
	 * 1 无网络, 2 取验证码时号码不对, 3 验证码已发送, 4 验证码获取失败, 5 请求失败, 6 服务器拒绝, 7 号码不对
	 */
	public void error(int code) {
		// Codes of 0, below 0, or 8 and above show nothing.
		if (code > 0 && code < ERRORS.length) {
			toast(ERRORS[code], this);
		}
	}

	/** 11 位大陆手机号 */
	public boolean isMobileNum(String number) {
		// Eleven digits, a 1 and then 3 to 9: 13812345678 passes, while 12812345678 and 1381234567
		// do not.
		return number != null && number.matches("^1[3-9]\\d{9}$");
	}

	/** The SIM's own number, null when unknown or not allowed. */
	public String gettel() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String tel = tm == null ? null : tm.getLine1Number();
			return TextUtils.isEmpty(tel) ? null : tel;
		} catch (SecurityException e) {
			return null;
		}
	}

	/** Registers the signed-in account as this device's push tag. */
	public void setTags() {
		String account = DemoApplication.getInstance().getAccount();
		// With nobody signed in, no tag is set.
		if (account == null) {
			return;
		}
		List<String> tags = new ArrayList<String>();
		tags.add(account);
		PushManager.setTags(getApplicationContext(), tags);
	}

	/**
	 * True when serverVersion is newer than this app's versionName, compared number by number on
	 * "." (1.10 is newer than 1.9, missing parts count 0). A version that is not numbers is never
	 * newer.
	 */
	public boolean compareVersion(String serverVersion) {
		if (serverVersion == null) {
			return false;
		}
		try {
			String[] server = serverVersion.trim().split("\\.");
			String[] local = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
			// The shorter version is padded with 0. Server 2.1 against local 2.1.0 compares 2=2,
			// 1=1, 0=0 and returns false, while server 2.1.1 against 2.1 returns true at the third
			// part.
			for (int i = 0; i < Math.max(server.length, local.length); i++) {
				int s = i < server.length ? Integer.parseInt(server[i]) : 0;
				int l = i < local.length ? Integer.parseInt(local[i]) : 0;
				if (s != l) {
					return s > l;
				}
			}
		} catch (NumberFormatException e) {
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Reached when every part is equal or a part is not a whole number, so such a server
		// version never counts as newer.
		return false;
	}

	/** 屏幕高度 in pixels */
	public int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public void completeRefresh(PullToRefreshView view) {
		// Ends both the header and the footer state, whichever one was running; each call also
		// clears the view's refreshing flag.
		view.onHeaderRefreshComplete();
		view.onFooterRefreshComplete();
	}

	/** The picture at path, decoded with its longer side at most about 800 pixels. */
	public Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles the sample until the longer side fits 800. A 3000x2000 photo gives 3000, 1500
		// and then 750, so sample 4 and a 750x500 bitmap. An unreadable file reports -1, the loop
		// does not run, and the second decode returns null.
		while (longer / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** bitmap as JPEG in the cache folder under name, for upload. */
	public File saveBitmap(String name, Bitmap bitmap) {
		File file = new File(getCacheDir(), name);
		// The name is used as given, so the caller supplies any extension. A null bitmap writes
		// nothing, but the File is still returned.
		write(file, bitmap, Bitmap.CompressFormat.JPEG, 80);
		return file;
	}

	/** bitmap as PNG in the cache folder under name + ".png", for upload. */
	public File saveMyBitmap(String name, Bitmap bitmap) {
		File file = new File(getCacheDir(), name + ".png");
		// PNG is lossless, so the quality of 100 does not change the output.
		write(file, bitmap, Bitmap.CompressFormat.PNG, 100);
		return file;
	}

	private void write(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null) {
			return;
		}
		// try-with-resources closes the stream even when compress or the write fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getImageFromAssetsFile(String name) {
		try (InputStream in = getAssets().open(name)) {
			// Null when the asset is missing or unreadable; decodeStream itself also returns null
			// for data that is not a picture.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	/*
	 * The last good answer of each list, shown when the phone is offline; null when none.
	 */
	private SharedPreferences listCache() {
		return getSharedPreferences("list_cache", MODE_PRIVATE);
	}

	public void saveToDBhome(String json) {
		// commit writes synchronously, and a later save under the same key replaces the earlier
		// answer.
		listCache().edit().putString("home", json).commit();
	}

	public String getFromDBhome() {
		return listCache().getString("home", null);
	}

	public void saveToDBalert(String json) {
		listCache().edit().putString("alert", json).commit();
	}

	public String getFromDBalert() {
		return listCache().getString("alert", null);
	}

	public void saveToDBevent(String json) {
		listCache().edit().putString("event", json).commit();
	}

	public String getFromDBevent() {
		return listCache().getString("event", null);
	}
}
