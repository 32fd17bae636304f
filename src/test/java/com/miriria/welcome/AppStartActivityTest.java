/*
 * Drives the launch activity under Robolectric against the shared test server and checks two
 * things: what it writes to the "com.miriria" preferences, and which activity it starts next. The
 * splash helper builds the launch activity and polls until a version code appears in preferences.
 * It then advances the main looper by five seconds so that a delayed hand-over can run, and
 * returns the recorded intent. The first test calls the helper twice, so the second run starts
 * from the preferences the first run saved.
 */
package com.miriria.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.miriria.TestServer;
import com.miriria.zhqz.HomeActivity;
import com.miriria.zhqz.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash refreshes the token, then hands over to the guide once and to the home frame after. */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

	/**
	 * Runs once before any activity in the class is built, so the server is up before the screens
	 * send their first request.
	 */
	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.miriria", 0);
	}

	/** Runs the splash to its hand-over and returns the screen it starts. */
	private static Intent splash() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// A non-empty versionCode is the sign that the start-up request has finished; waitFor
		// polls for it instead of assuming it is already stored.
		TestServer.waitFor(() -> !prefs().getString("versionCode", "").isEmpty());
		// Runs the tasks the splash has posted for the next five seconds of virtual time. Without
		// this, a delayed hand-over would not have fired and getNextStartedActivity would return
		// null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunRefreshesTheTokenAndShowsTheGuideThenTheHomeFrame() throws Exception {
		// Keeps the token the server issued at sign-in, so the check below can show that the
		// splash replaced it with a new, non-empty one.
		String token = TestServer.signIn("13800000001");

		Intent next = splash();
		assertNotEquals(token, prefs().getString("token", ""));
		assertNotEquals("", prefs().getString("token", ""));
		assertEquals("1", prefs().getString("versionCode", ""));
		assertEquals("1.0", prefs().getString("versionName", ""));
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		guide.findViewById(R.id.welcome_skip).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// Same test, second run of the splash: the state saved by the first run now sends it
		// straight to the home frame instead of the guide.
		assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void unknownTokenIsCleared() throws Exception {
		// commit writes synchronously, so both values are stored before the splash reads them.
		prefs().edit().putString("token", "stale").putString("photoUrl", "x").commit();
		splash();
		// The "?" default separates a missing key from an empty one: passing means the splash
		// stored empty strings rather than removing the keys.
		assertEquals("", prefs().getString("token", "?"));
		assertEquals("", prefs().getString("photoUrl", "?"));
	}
}
