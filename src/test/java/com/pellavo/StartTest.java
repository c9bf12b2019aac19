/*
 * Checks the two ways start-up can go. The welcome screen starts push with the "placeholder" key
 * and finishes between 1.5 and 2.1 seconds of looper time, opening LandingActivity. A landing
 * screen built with an account already stored finishes at once, tags push with that account and
 * opens the homepage.
 */
package com.pellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.pellavo.Base.DemoApplication;
import com.pellavo.activity.HomepageActivity;
import com.pellavo.activity.LandingActivity;
import com.pellavo.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void welcomeStartsPushAndOpensLandingAfterTwoSeconds() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// PushManager here keeps whatever key startWork was given, so this reads back what the
		// welcome screen passed.
		assertEquals("placeholder", PushManager.getApiKey());
		// Idling 1500 ms and then a further 600 ms brackets the timer: still running at 1.5 s,
		// finished by 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(!welcome.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(welcome.isFinishing());
		next(LandingActivity.class);
	}

	@Test
	public void storedAccountGoesStraightToHomepage() {
		// The account must be stored before the landing screen is built, because the screen makes
		// its choice while being set up.
		DemoApplication.getInstance().setAccount("13800138000");
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		assertTrue(landing.isFinishing());
		// The account itself must be the first push tag.
		assertEquals("13800138000", PushManager.getTags().get(0));
		next(HomepageActivity.class);
	}
}
