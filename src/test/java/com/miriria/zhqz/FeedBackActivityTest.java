/*
 * Signs a mobile number in on the shared test server, submits a feedback text through the feedback
 * screen, and checks that the screen closes, thanks the user with a toast, and that the server
 * holds exactly that text under that number.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.widget.EditText;

import com.miriria.TestServer;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.miriria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Feedback from the personal centre, kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	/**
	 * Calls TestServer.get() once before any test, so the server is in place before the screen
	 * sends anything.
	 */
	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	@Test
	public void sendsTheFeedback() throws Exception {
		String mobile = "13905700021";
		TestServer.signIn(mobile);
		// The screen takes the account from the MOBILE extra, and this is the same number that
		// feedbackOf looks up at the end.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class).putExtra("MOBILE", mobile);
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		// Picks one of the feedback type options before the text is entered and sent.
		feedback.findViewById(R.id.feedback_type3).performClick();
		((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("柯城区公交站牌信息有误 & 线路+1");
		// The text contains & and +, which a form body would split or turn into a space if they
		// were not encoded. The final assertion requires the text to arrive unchanged.
		feedback.findViewById(R.id.feedback_btn_right2).performClick();
		// waitFor polls the condition and returns whether it came true in time, so a screen that
		// never finishes fails here.
		assertTrue(waitFor(feedback::isFinishing));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("柯城区公交站牌信息有误 & 线路+1"), TestServer.get().feedbackOf(mobile));
	}
}
