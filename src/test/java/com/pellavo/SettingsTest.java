/*
 * Drives the settings screen through Robolectric in two rounds that share one signed-in
 * DemoApplication. The first round checks the phone and name fields, types a name and presses
 * back. It expects the screen to finish and open HomepageActivity, waits for the name to be set
 * again, and checks that destroying the screen drops it from the application's private activity
 * list, which registered reads by reflection. The second round builds a fresh screen that must
 * show the saved name, taps quit and confirms in the popup. A temporary SecurityManager traps the
 * resulting System.exit so the test can check status 0 and the cleared account and name.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellavo.Base.DemoApplication;
import com.pellavo.activity.HomepageActivity;
import com.pellavo.activity.R;
import com.pellavo.activity.SetActivity;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTest {

	@Test
	public void renameOnBackThenQuitClearsAccountAndExits() throws Exception {
		// The phone field checked below must show exactly this number, so the two strings have to
		// match.
		signIn("13800138000");
		DemoApplication app = DemoApplication.getInstance();
		// setup() runs create, start, postCreate, resume and visible, so the fields are filled
		// before they are read; the controller is kept so this screen can be destroyed further
		// down.
		ActivityController<SetActivity> first = Robolectric.buildActivity(SetActivity.class).setup();
		SetActivity set = first.get();
		assertEquals("13800138000", ((TextView) set.findViewById(R.id.settelephone)).getText().toString());
		// A fresh sign-in carries no name, so the name field starts empty.
		assertEquals("", ((TextView) set.findViewById(R.id.name)).getText().toString());
		((TextView) set.findViewById(R.id.name)).setText("张三");
		// True means the screen consumed the back key itself, and the next two checks show what it
		// did: it finished and started the homepage rather than only going back.
		assertTrue(set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(set.isFinishing());
		// The started intent is read from the shadow application; if back had started nothing,
		// this line fails with a NullPointerException rather than an assertion.
		assertEquals(HomepageActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// the app stored the typed name already; only the server's answer brings it back
		app.setName(null);
		// Passes only once something sets the name back to the typed value after it was cleared
		// just above.
		waitFor(() -> "张三".equals(app.getName()));
		// a destroyed screen leaves the application's list, both of SetActivity's entries
		assertTrue(registered(app).contains(set));
		first.destroy();
		assertFalse(registered(app).contains(set));

		// A second, separately built SetActivity must read the name back from the application, so
		// the name outlives the first screen.
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals("张三", ((TextView) set.findViewById(R.id.name)).getText().toString());
		// Quit does not exit at once; it opens a confirmation popup, which the shadow application
		// reports as its latest one.
		set.findViewById(R.id.quit).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		// A one-element array lets the anonymous SecurityManager record the exit code, because a
		// captured local must be effectively final.
		int[] status = { -1 };
		// The manager turns System.exit into a SecurityException so the JVM running the tests
		// survives. checkPermission is left empty so every other check passes, including the reset
		// to null in the finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing here stops the exit; the exception travels out of performClick into the
				// catch below with the code already stored.
				throw new SecurityException("exit");
			}
		});
		try {
			popup.getContentView().findViewById(R.id.main_button1).performClick();
			// Reached only if confirming quit never called System.exit.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals(0, status[0]);
		} finally {
			// Restoring no manager lets later tests exit and check permissions normally even when
			// an assertion above failed.
			System.setSecurityManager(null);
		}
		// Because exit threw, these checks pass only if the confirm handler finishes the screen
		// and clears account and name before it calls System.exit.
		assertTrue(set.isFinishing());
		assertNull(app.getAccount());
		assertNull(app.getName());
	}

	@SuppressWarnings("unchecked")
	private static List<Activity> registered(DemoApplication app) throws ReflectiveOperationException {
		// Reads the private field mList by reflection; renaming the field makes this throw
		// NoSuchFieldException, and the unchecked cast is why the warning is suppressed.
		Field list = DemoApplication.class.getDeclaredField("mList");
		list.setAccessible(true);
		return (List<Activity>) list.get(app);
	}
}
