/*
 * Tests the category grid MessageListActivity: started with extra "TYPE" 3, it must show its title
 * and the two cells TestServer serves. A cell click then starts DetailsWebActivity, built here
 * from the intent the grid started, which keeps the cell's title. Its page text goes to the
 * WebView through loadDataWithBaseURL.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.miriria.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category grid: the messages of its TYPE; a cell opens its detail under its title. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	@Test
	public void sightsGridOpensACellsDetail() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class).putExtra("TYPE", 3);
		MessageListActivity sights = Robolectric.buildActivity(MessageListActivity.class, start).setup().get();
		assertEquals("旅游景点", ((TextView) sights.findViewById(R.id.title_text)).getText().toString());
		GridView grid = sights.findViewById(R.id.recommend_gridview);
		// The cells load asynchronously, so the test waits for both.
		assertTrue(TestServer.waitFor(() -> grid.getAdapter().getCount() == 2));
		TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.message_title);
		assertEquals("江郎山", first.getText().toString());

		// Clicking position 0 starts the detail screen, whose title and web content come from that
		// cell.
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(sights).getNextStartedActivity();
		DetailsWebActivity page = Robolectric.buildActivity(DetailsWebActivity.class, detail).setup().get();
		assertEquals("江郎山", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		WebView web = page.findViewById(R.id.details_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("三爿石"));
	}
}
