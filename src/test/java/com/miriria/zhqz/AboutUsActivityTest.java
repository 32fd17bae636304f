/*
 * Checks that the about screen's data row opens the data-sources screen and that this screen fills
 * its list with six entries. It also checks recovery after loading without a network.
 * TestServer.offline returns a Runnable that restores the server, so the second test builds the
 * screen offline, brings the server back, and then taps the empty cover to retry.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.miriria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About us and its data sources. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	@Test
	public void dataRowListsTheDataSourcesInOrder() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The click only records the intent in the activity's shadow; the test builds the target
		// activity from that intent itself.
		about.findViewById(R.id.aboutus_ll_data).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(AboutusDataActivity.class.getName(), next.getComponent().getClassName());

		AboutusDataActivity data = Robolectric.buildActivity(AboutusDataActivity.class, next).setup().get();
		ListView list = data.findViewById(R.id.aboutus_data_list);
		// The adapter fills after a request, so the count is polled rather than read once.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 6));
		// Passing a null convertView makes the adapter inflate a fresh row, so its text can be
		// read without laying out the list.
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.aboutus_data_name);
		assertEquals("衢州市气象局", first.getText().toString());
	}

	@Test
	public void theNoNetworkCoverGoesWhenATapLoadsTheSources() throws Exception {
		Runnable online = TestServer.offline();
		AboutusDataActivity data = Robolectric.buildActivity(AboutusDataActivity.class).setup().get();
		View cover = data.findViewById(R.id.layoutEmpty);
		assertEquals(View.VISIBLE, cover.getVisibility());

		// The server must be back before the tap, because the tap on the cover starts the reload
		// and that reload would fail again while offline.
		online.run();
		cover.performClick();
		ListView list = data.findViewById(R.id.aboutus_data_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 6));
		assertEquals(View.GONE, cover.getVisibility());
	}
}
