/*
 * A Robolectric run that finds the launcher activity through the package manager instead of naming
 * a class, and builds it with the launch intent. It then advances the main looper two seconds of
 * virtual time so the delayed start fires, and builds whatever activity was asked for with that
 * intent. show prints a heading and hands the window's decor view to print, which walks the tree
 * depth first. print writes one line per visible view that has an app resource id or text,
 * indented two spaces per level.
 */
package com.pellavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user would (the README's start command): the manifest's launcher activity, then
 * the screen it opens after its timer. Prints what each screen shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// The intent targets the manifest's MAIN/LAUNCHER activity; if the manifest has none it is
		// null and the next statement throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The component's class name is loaded and narrowed with asSubclass so Robolectric can
		// build it, and the launch intent is passed so the activity's getIntent() sees what a real
		// launch would.
		Activity welcome = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(welcome);
		// idleFor runs every main-looper task due within the next 2 seconds of virtual time, so a
		// timer posted with a delay up to that fires here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// If the welcome screen started nothing in that time, next is null and the following line
		// throws.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		show(Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the app's own package, get a name: 0x7f0a0012 >>> 24 is
		// 0x7f and is named, while android.R.id.content, 0x01020002, gives 1 and is not. NO_ID
		// (-1) fails the > 0 test.
		String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
				? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		// Buttons and EditTexts are TextViews too, so their text is printed as well.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// A view with neither id nor text prints no line, but its children are still walked one
		// level deeper.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
