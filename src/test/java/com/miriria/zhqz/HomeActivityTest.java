package com.miriria.zhqz;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.miriria.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home frame: the bottom bar switches the three tabs; "me" asks for login first. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	private static String shown(HomeActivity home) {
		return home.getTabHost().getCurrentTabTag() + " ." + home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName();
	}

	@Test
	public void bottomBarSwitchesTheTabs() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("2 .HomeActivity2", shown(home));
		home.findViewById(R.id.home_radio_btn1_ll).performClick();
		assertEquals("1 .NewsActivity", shown(home));
		assertEquals(home.getResources().getColor(R.color.color_4cd864),
				((TextView) home.findViewById(R.id.home_radio_btn1_text)).getCurrentTextColor());
		home.findViewById(R.id.home_radio_btn2).performClick();
		assertEquals("2 .HomeActivity2", shown(home));
		TestServer.signIn("13905700001");
		home.findViewById(R.id.home_radio_btn3_text).performClick();
		assertEquals("3 .PersonActivity", shown(home));
	}

	@Test
	public void meTabAsksForLoginAndShowsThePersonalCentreAfterIt() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		home.findViewById(R.id.home_radio_btn3_ll).performClick();
		ShadowActivity.IntentForResult login = shadowOf((Activity) home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);
		assertEquals("2 .HomeActivity2", shown(home));

		controller.pause();
		TestServer.signIn("13905700002");
		shadowOf((Activity) home).receiveResult(login.intent, 1, new Intent());
		controller.resume();
		assertEquals("3 .PersonActivity", shown(home));
	}
}
