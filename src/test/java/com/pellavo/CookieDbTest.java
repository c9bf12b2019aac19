/*
 * Checks the application's cookie persistence. A saved store must read back field by field, and
 * saving a second store must replace the first rather than add a row.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pellavo.Base.DemoApplication;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;

public class CookieDbTest extends AppTest {

	/**
	 * One JSESSIONID cookie with a fixed domain and path, so every field of the round trip can be
	 * compared.
	 */
	private static CookieStore store(String value) {
		BasicCookieStore store = new BasicCookieStore();
		BasicClientCookie cookie = new BasicClientCookie("JSESSIONID", value);
		cookie.setDomain("203.0.113.10");
		cookie.setPath("/");
		store.addCookie(cookie);
		return store;
	}

	@Test
	public void cookieStoreIsSavedReadBackAndReplaced() {
		DemoApplication app = DemoApplication.getInstance();
		// A fresh app has no saved cookies, so the first read returns null.
		assertNull(app.getCookiesFromDB());
		app.saveCookiesToDB(store("abc"));
		List<Cookie> cookies = app.getCookiesFromDB().getCookies();
		assertEquals(1, cookies.size());
		assertEquals("JSESSIONID", cookies.get(0).getName());
		assertEquals("abc", cookies.get(0).getValue());
		assertEquals("203.0.113.10", cookies.get(0).getDomain());
		assertEquals("/", cookies.get(0).getPath());
		app.saveCookiesToDB(store("def"));
		assertEquals("def", app.getCookiesFromDB().getCookies().get(0).getValue());
		// Opens the same database file directly, to count rows in the table named after the
		// class's full name with dots turned into underscores.
		SQLiteDatabase db = app.openOrCreateDatabase("afinal.db", 0, null);
		try {
			// Exactly one row after two saves: the second save replaced the first.
			assertEquals(1, DatabaseUtils.queryNumEntries(db, "com_pellavo_util_CookieMessageDb"));
		} finally {
			db.close();
		}
	}
}
