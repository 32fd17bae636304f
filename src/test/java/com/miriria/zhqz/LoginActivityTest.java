/*
 * Tests SMS-code login against TestServer, both as the home frame's "me" tab starts it for a
 * result and on its own. logIn() types a mobile and asks for a code, then fills in either the code
 * the server recorded or a different one and taps login. Results are checked through the stored
 * token, the toast, the screen's result code and the tab the home frame shows.
 */
package com.miriria.zhqz;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.miriria.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.miriria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by SMS code, as the "me" tab asks for it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * Reads the sign-in token the app stores, "" when none is stored.
	 */
	private static String token() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.miriria", 0).getString("token", "");
	}

	/** Types the mobile, asks for a code and logs in with the code the server sent, or with another one. */
	private static LoginActivity logIn(Intent intent, String mobile, boolean sentCode) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_editUserMobile)).setText(mobile);
		login.findViewById(R.id.login_getAuthCode_btn).performClick();
		assertTrue(waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
		String sent = TestServer.get().lastSmsCode(mobile);
		// Picks a code that surely differs from the sent one: "111111" if the sent code is
		// "000000", otherwise "000000".
		String other = "000000".equals(sent) ? "111111" : "000000";
		((EditText) login.findViewById(R.id.login_editPassWord)).setText(sentCode ? sent : other);
		login.findViewById(R.id.loginButton).performClick();
		return login;
	}

	@Test
	public void meTabLogsInWithTheSentCodeAndShowsMe() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.home_radio_btn3_ll).performClick();
		// While signed out, the "me" tab starts LoginActivity for a result instead of switching
		// tab.
		ShadowActivity.IntentForResult asked = shadowOf((Activity) home.get()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());

		LoginActivity login = logIn(asked.intent, "13905700001", true);
		assertTrue(waitFor(login::isFinishing));
		// A successful login finishes with result code 1 and stores a non-empty token.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(token().length() > 0);

		// The result is handed back between pause and resume, as Android delivers it; the home
		// frame then shows tab "3".
		home.pause();
		shadowOf((Activity) home.get()).receiveResult(asked.intent, 1, shadowOf(login).getResultIntent());
		home.resume();
		assertEquals("3", home.get().getTabHost().getCurrentTabTag());
		Activity me = home.get().getLocalActivityManager().getCurrentActivity();
		assertTrue(waitFor(() -> "139****0001".equals(((TextView) me.findViewById(R.id.person_phone)).getText().toString())));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		LoginActivity login = logIn(new Intent(), "13905700002", false);
		assertTrue(waitFor(() -> "验证码有误，请重新输入".equals(ShadowToast.getTextOfLatestToast())));
		// A wrong code stores no token and leaves the login screen open.
		assertEquals("", token());
		assertFalse(login.isFinishing());
	}
}
