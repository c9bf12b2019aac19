/*
 * Keeps app-wide state for the rest of the program: a static singleton and application context set
 * in onCreate, a list of open activities that exit() finishes before ending the process, and
 * per-user string settings. The settings are cached in fields and stored in the default
 * SharedPreferences. A separate "COOKIE" preference file is read and written through two static
 * helpers. An HTTP CookieStore is saved as one FinalDb row. getInstance and every settings
 * accessor depend on onCreate having run first, because they read the two statics it assigns.
 */
package com.pellavo.Base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellavo.util.CookieMessageDb;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.client.CookieStore;

public class DemoApplication extends Application {

	/**
	 * Assigned only in onCreate, so getInstance returns null if it is called before the platform
	 * has created the application.
	 */
	private static DemoApplication instance;

	/**
	 * Filled by addActivity; removeActivity takes a destroyed screen out again.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	/**
	 * 获得FinalDb的实例
	 */
	public FinalDb getFinalDb() {
		// Each call goes through FinalDb.create with the application context; both cookie methods
		// below call this afresh rather than holding a database field.
		return FinalDb.create(getApplicationContext());
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public static void savePreference(Context context, String key,
			String value) {
		// Uses a private file named "COOKIE", separate from the default preferences used by the
		// cached settings below; the result of the synchronous commit is ignored.
		SharedPreferences preference = context.getSharedPreferences(
				"COOKIE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preference.edit();
		edit.putString(key, value);
		edit.commit();

	}

	public static String getPreference(Context context, String key) {
		SharedPreferences preference = context.getSharedPreferences(
				"COOKIE", Context.MODE_PRIVATE);
		// A missing key yields "" here, whereas the cached getters below yield null.
		String result = preference.getString(key, "");
		return result;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		// removeAll with a singleton drops every occurrence, so an activity registered twice is
		// fully removed.
		mList.removeAll(Collections.singleton(activity));
	}

	public void exit() {
		// If a finish call throws, the remaining activities are skipped, but the finally block
		// still ends the process with status 0.
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
		/**
		 * Static so the settings accessors can reach a context; it stays null until onCreate
		 * assigns it.
		 */
		public static Context applicationContext;

		@Override
		public void onCreate() {
			super.onCreate();
			applicationContext = this;
			instance = this;
		}

		/**
		 * Each PREF_ name is a key in the default preferences and pairs with a private cache field
		 * that holds null until it is loaded or set.
		 */
		public final String PREF_KEY = "key";
		private String key = null;

		public final String PREF_NAME = "name";
		private String name = null;

		public String getpathvideo() {
			// Lazy load: a null cache triggers a read with a null default, e.g. a stored
			// "/sdcard/v" is cached and later calls skip the read, while an absent key keeps the
			// field null and is re-read on every call.
			if (pathvideo == null) {
				pathvideo = PreferenceManager.getDefaultSharedPreferences(
						applicationContext).getString(PREF_PATHVIDEO, null);
			}
			return pathvideo;

		}

		public void setpathvideo(String pathvideo) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			// The cache is updated only when commit reports success, so a failed write leaves the
			// in-memory value as it was; putString with null removes the key.
			if (settings.edit().putString(PREF_PATHVIDEO, pathvideo).commit()) {
				this.pathvideo = pathvideo;
			}
		}

		public final String PREF_PATHVIDEO = "pathvideo";
		private String pathvideo = null;

		public String getAddress() {
			if (Address == null) {
				Address = PreferenceManager.getDefaultSharedPreferences(
						applicationContext).getString(PREF_ADDRESS, null);
			}
			return Address;

		}

		public void setAddress(String Address) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (settings.edit().putString(PREF_ADDRESS, Address).commit()) {
				this.Address = Address;
			}
		}

		public final String PREF_ADDRESS = "Address";
		private String Address = null;

		public String getLongitude() {
			if (Longitude == null) {
				Longitude = PreferenceManager.getDefaultSharedPreferences(
						applicationContext).getString(PREF_LONGITUDE, null);
			}
			return Longitude;

		}

		public void setLongitude(String Longitude) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (settings.edit().putString(PREF_LONGITUDE, Longitude).commit()) {
				this.Longitude = Longitude;
			}
		}

		public final String PREF_LONGITUDE = "Longitude";
		private String Longitude = null;

		/**
		 * Coordinates are kept as text like every other setting here, so callers do any number
		 * parsing.
		 */
		public String getLatitude() {
			if (Latitude == null) {
				Latitude = PreferenceManager.getDefaultSharedPreferences(
						applicationContext).getString(PREF_LATITUDE, null);
			}
			return Latitude;

		}

		public void setLatitude(String Latitude) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (settings.edit().putString(PREF_LATITUDE, Latitude).commit()) {
				this.Latitude = Latitude;
			}
		}

		public final String PREF_LATITUDE = "Latitude";
		private String Latitude = null;

		public String getName() {
			if (name == null) {
				name = PreferenceManager.getDefaultSharedPreferences(
						applicationContext).getString(PREF_NAME, null);
			}
			return name;

		}

		/**
		 * Same write-then-cache rule as setpathvideo, under key "name", which the alert screen
		 * shows as the user name.
		 */
		public void setName(String name) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (settings.edit().putString(PREF_NAME, name).commit()) {
				this.name = name;
			}
		}

		public String getaccountName() {
			if (accountName == null) {
				accountName = PreferenceManager.getDefaultSharedPreferences(
						applicationContext).getString(PREF_ACCOUNTNAME, null);
			}
			return accountName;

		}

		public void setaccountName(String accountName) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			// A failed commit leaves the previous accountName cached.
			if (settings.edit().putString(PREF_ACCOUNTNAME, accountName)
					.commit()) {
				this.accountName = accountName;
			}
		}

		public final String PREF_ACCOUNTNAME = "accountName";
		private String accountName = null;

		/**
		 * "key" is only a preference name here and is unrelated to the FinalDb row id used for
		 * cookies.
		 */
		public String getKey() {
			if (key == null) {
				key = PreferenceManager.getDefaultSharedPreferences(
						applicationContext).getString(PREF_KEY, null);
			}
			return key;

		}

		public void setKey(String key) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (settings.edit().putString(PREF_KEY, key).commit()) {
				this.key = key;
			}
		}

		/**
		 * accountid, account and accountName are three separate keys, each with its own cache, so
		 * setting one never changes the others.
		 */
		public final String PREF_ACCOUNTID = "accountid";
		private String accountid = null;

		public String getAccountid() {
			if (accountid == null) {
				accountid = PreferenceManager.getDefaultSharedPreferences(
						applicationContext).getString(PREF_ACCOUNTID, null);
			}
			return accountid;

		}

		public void setAccountid(String accountid) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (settings.edit().putString(PREF_ACCOUNTID, accountid).commit()) {
				this.accountid = accountid;
			}
		}

		public final String PREF_ACCOUNT = "account";
		private String account = null;

		public String getAccount() {
			if (account == null) {
				account = PreferenceManager.getDefaultSharedPreferences(
						applicationContext).getString(PREF_ACCOUNT, null);
			}
			return account;

		}

		public void setAccount(String account) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			if (settings.edit().putString(PREF_ACCOUNT, account).commit()) {
				this.account = account;
			}
		}

		/**
		 * 保存CookieStore到数据库
		 */
		public void saveCookiesToDB(CookieStore content) {
			FinalDb db = getFinalDb();
			db.deleteById(CookieMessageDb.class, "cook");// 先删除旧数据，再插入新的数据
			CookieMessageDb cookieDb = new CookieMessageDb();
			// The fixed id "cook" is also the id that getCookiesFromDB looks up, so the table
			// holds a single cookie row that each save replaces; changing one id requires changing
			// the other.
			cookieDb.setId("cook");
			cookieDb.setContent(content);
			db.save(cookieDb);
		}

		/**
		 * 从数据库中获取CookieStore
		 */
		public CookieStore getCookiesFromDB() {
			// Stays null when no cookie row has been saved yet, so callers must handle a null
			// store.
			CookieStore content = null;
			FinalDb db = getFinalDb();
			CookieMessageDb cookieDb = db.findById("cook", CookieMessageDb.class);
			if (cookieDb != null) {
				// Prints the row id and content to standard output before returning the store.
				System.out.println("获取"+cookieDb.getId());
				System.out.println("获取"+cookieDb.getContent());
				content = cookieDb.getContent();
			}
			return content;
		}
	}
