/*
 * Tests the home frame by building HomeActivity under Robolectric and clicking its bottom-bar
 * views. After each click, shown() reads which tab and hosted activity are current. A sign-in
 * through TestServer comes before the third tab, so the person screen opens directly and loads the
 * masked phone.
 */
package com.miriria.zhqz;

import android.widget.TextView;

import com.miriria.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home frame: the bottom bar switches the three tabs; "me" asks for login first. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * Joins the current tab tag and the simple class name of the activity that tab hosts, for
	 * example "1 .NewsActivity", so one assertion checks both.
	 */
	private static String shown(HomeActivity home) {
		return home.getTabHost().getCurrentTabTag() + " ." + home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName();
	}

	@Test
	public void bottomBarSwitchesTheTabs() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Right after setup, tab "2" is current.
		assertEquals("2 .HomeActivity2", shown(home));
		home.findViewById(R.id.home_radio_btn1_ll).performClick();
		assertEquals("1 .NewsActivity", shown(home));
		assertEquals(home.getResources().getColor(R.color.color_4cd864),
				((TextView) home.findViewById(R.id.home_radio_btn1_text)).getCurrentTextColor());
		// Each tab is reached through a different kind of view (layout, button, label), so a click
		// on any of them must switch the tab.
		home.findViewById(R.id.home_radio_btn2).performClick();
		assertEquals("2 .HomeActivity2", shown(home));
		TestServer.signIn("13905700001");
		home.findViewById(R.id.home_radio_btn3_text).performClick();
		assertEquals("3 .PersonActivity", shown(home));
		TextView phone = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.person_phone);
		// The phone arrives asynchronously, so the test polls until the masked form shows.
		assertTrue(TestServer.waitFor(() -> "139****0001".equals(phone.getText().toString())));
	}
}
