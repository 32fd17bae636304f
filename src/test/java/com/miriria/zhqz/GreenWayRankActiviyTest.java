/*
 * Tests the green-way ranking screen against the test server. One test adds two workouts for a
 * fresh account and checks that the rows are numbered 1, 2, … with non-increasing distances, and
 * that the header shows this account's total and the rank of its row. The other starts offline,
 * retries from the empty cover and then checks that a pull the server refuses still ends.
 */
package com.miriria.zhqz;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miriria.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.miriria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ranking: every player's total distance, mine in the header. */
@RunWith(RobolectricTestRunner.class)
public class GreenWayRankActiviyTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	@Test
	public void rankingListsPlayersByDistanceWithMyRankOnTop() throws Exception {
		// The two records add up to 4567 + 4321 = 8888 m, which the header shows as 8.89 km. The
		// record's state does not change the total.
		String token = TestServer.signIn("13905708004");
		GreenWaySportRecordActivityTest.addRecord(token, 4567, "1", "2024-05-02 18:00:00");
		GreenWaySportRecordActivityTest.addRecord(token, 4321, "0", "2024-05-03 18:00:00");
		GreenWayRankActiviy activity = Robolectric.buildActivity(GreenWayRankActiviy.class).setup().get();
		TextView km = activity.findViewById(R.id.gwrank_km);
		assertTrue(TestServer.waitFor(() -> "8.89".equals(km.getText().toString())));
		PullToRefreshListView pull = activity.findViewById(R.id.gwrank_list);
		// Reads rows through the screen's own adapter, not the pull list's wrapper.
		ListAdapter list = GreenWaySportRecordActivityTest.rows(pull);
		String mine = null;
		// Starts at the largest double, so the first row always passes the non-increasing check.
		double previous = Double.MAX_VALUE;
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getView(i, null, pull);
			assertEquals(String.valueOf(i + 1), text(row, R.id.gwrankItem_Ranking));
			double distance = Double.parseDouble(text(row, R.id.gwrankItem_KM).replace("公里", ""));
			assertTrue(distance <= previous);
			previous = distance;
			// Keeps the rank number of the last row that shows 8.89公里. The header's own rank must
			// equal it.
			mine = "8.89公里".equals(text(row, R.id.gwrankItem_KM)) ? text(row, R.id.gwrankItem_Ranking) : mine;
		}
		assertEquals(mine, ((TextView) activity.findViewById(R.id.gwrank_myrank)).getText().toString());
	}

	@Test
	public void aTapAfterNoNetworkShowsTheRankingAndARefusedPullEnds() throws Exception {
		String token = TestServer.signIn("13905708005");
		// offline() cuts the network and returns a Runnable that restores it. The screen is built
		// while the network is down, so it shows the empty cover.
		Runnable online = TestServer.offline();
		GreenWayRankActiviy activity = Robolectric.buildActivity(GreenWayRankActiviy.class).setup().get();
		View cover = activity.findViewById(R.id.layoutEmpty);
		online.run();
		// Tapping the cover after the network is back loads the ranking and hides the cover.
		cover.performClick();
		PullToRefreshListView pull = activity.findViewById(R.id.gwrank_list);
		assertTrue(TestServer.waitFor(() -> GreenWaySportRecordActivityTest.rows(pull).getCount() > 0));
		assertEquals(View.GONE, cover.getVisibility());
		// signed out meanwhile: the server refuses the next pull, and the pull still ends
		GreenWaySportRecordActivityTest.post("user/logout", "token=" + token);
		assertTrue(pull.pullFromStart());
		// The refresh indicator must clear even though the request was refused.
		assertTrue(TestServer.waitFor(() -> !pull.isRefreshing()));
	}
}
