/*
 * Opens the government-affairs screen and checks its title and the page its web view loads from
 * the test server. It then checks that the title bar's right button loads the same page again and
 * that a key other than back leaves the screen open.
 */
package com.miriria.zhqz;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.miriria.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Government affairs: the page findGovAffairs names; the right button loads it again; keys other than back leave it open. */
@RunWith(RobolectricTestRunner.class)
public class GovAffairsActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	@Test
	public void loadsTheGovernmentPageAndReloadsIt() throws Exception {
		// The expected page, built from the test server's base URL, so the test does not depend on
		// a fixed host.
		String page = TestServer.get().baseUrl() + "wcity/page/gov-affairs.html";
		GovAffairsActivity affairs = Robolectric.buildActivity(GovAffairsActivity.class).setup().get();
		assertEquals("政务公开", ((TextView) affairs.findViewById(R.id.title_text)).getText().toString());
		WebView web = affairs.findViewById(R.id.appointment_webView);
		assertTrue(TestServer.waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl())));

		// Blanks the view first, so the next check can only pass if the right button loads the
		// page again.
		web.loadUrl("about:blank");
		affairs.findViewById(R.id.title_btn_right).performClick();
		assertTrue(TestServer.waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl())));

		// Volume-up is used as the non-back key, and the screen must not start finishing on it.
		affairs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(affairs.isFinishing());
	}
}
