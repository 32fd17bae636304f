/*
 * Tests the sport-record list for accounts with many records or with none reachable. It also holds
 * helpers that other tests reuse: post() sends a form straight to the server, addRecord() stores a
 * workout, and rows() unwraps the pull list's adapter. The paging test stores 16 records and
 * expects one page of 15, newest first, then a 16th after a pull up, and no change after a further
 * pull.
 */
package com.miriria.zhqz;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miriria.TestServer;
import com.miriria.net.HttpUrl;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.miriria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My sport records: the newest first, fifteen a page, pull up for more. */
@RunWith(RobolectricTestRunner.class)
public class GreenWaySportRecordActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/** Posts a form to the server; returns the answer. */
	static String post(String path, String form) throws Exception {
		// setDoOutput(true) makes HttpURLConnection send a POST. The form is written as given, so
		// callers must URL-encode the values themselves.
		HttpURLConnection post = (HttpURLConnection) new URL(HttpUrl.BaseUrl + path).openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Any answer other than 200 fails the calling test straight away.
		assertEquals(200, post.getResponseCode());
		try (InputStream in = post.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A workout of this account on route 1, posted as the share screen posts it. */
	static void addRecord(String token, int metres, String state, String beginDate) throws Exception {
		// Only beginDate needs encoding, because of its space and colons. Route 1 and activity 21
		// match the first route in the list, and state "1" marks a finished workout.
		post("user/addSportRecord", "token=" + token + "&greenwayId=1&activityId=21&distance=" + metres + "&state=" + state
				+ "&beginDate=" + URLEncoder.encode(beginDate, "UTF-8") + "&sportTime=900&step=1300&speed=4.00&calorie=62.16");
	}

	/** The screen's own adapter inside the pull list's (which adds the pull indicators). */
	static ListAdapter rows(PullToRefreshListView pull) {
		// The pull list wraps the screen's adapter in a HeaderViewListAdapter for its loading
		// rows, and the wrapped adapter holds only the records.
		return ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	@Test
	public void recordsArePagedAndLoadMoreStopsAtTheEnd() throws Exception {
		String token = TestServer.signIn("13905708003");
		// Sixteen days give distances of 1001 to 1016 m, and only day 16 is finished, so the
		// newest record is also the only one shown as done.
		for (int day = 1; day <= 16; day++) {
			addRecord(token, 1000 + day, day == 16 ? "1" : "0", String.format("2024-05-%02d 07:00:00", day));
		}
		GreenWaySportRecordActivity activity = Robolectric.buildActivity(GreenWaySportRecordActivity.class).setup().get();
		PullToRefreshListView pull = activity.findViewById(R.id.gwSportrecord_list);
		ListAdapter list = rows(pull);
		// The first page is 15 records, so day 1 is not yet in the list.
		assertTrue(TestServer.waitFor(() -> list.getCount() == 15));
		View newest = list.getView(0, null, pull);
		assertEquals("2024-05-16 07:00:00", text(newest, R.id.Sportrecord_date));
		assertEquals("信安湖绿道", text(newest, R.id.Sportrecord_name));
		// The distance is shown in metres with two decimals, so 1016 becomes "1016.00米".
		assertEquals("1016.00米", text(newest, R.id.Sportrecord_dis));
		assertEquals("已完成", text(newest, R.id.Sportrecord_rank));
		assertEquals("未完成", text(list.getView(1, null, pull), R.id.Sportrecord_rank));

		// A pull from the end asks for the next page, which holds only day 1's record.
		assertTrue(pull.pullFromEnd());
		assertTrue(TestServer.waitFor(() -> list.getCount() == 16));
		// past the last page: the list stays as it is and the pull ends
		assertTrue(TestServer.waitFor(() -> !pull.isRefreshing()));
		// A pull past the last page must add nothing and must still end its refresh.
		assertTrue(pull.pullFromEnd());
		assertTrue(TestServer.waitFor(() -> !pull.isRefreshing()));
		assertEquals(16, list.getCount());
		assertFalse(activity.findViewById(R.id.layoutEmpty).isShown());
	}

	@Test
	public void aTapAfterNoNetworkShowsTheRecordsAndARefusedPullEnds() throws Exception {
		// A fresh account with a single record, so exactly one row is expected after the retry.
		String token = TestServer.signIn("13905708006");
		addRecord(token, 2000, "0", "2024-05-20 07:00:00");
		Runnable online = TestServer.offline();
		GreenWaySportRecordActivity activity = Robolectric.buildActivity(GreenWaySportRecordActivity.class).setup().get();
		View cover = activity.findViewById(R.id.layoutEmpty);
		online.run();
		cover.performClick();
		PullToRefreshListView pull = activity.findViewById(R.id.gwSportrecord_list);
		assertTrue(TestServer.waitFor(() -> rows(pull).getCount() == 1));
		assertEquals(View.GONE, cover.getVisibility());
		// signed out meanwhile: the server refuses the next pull, and the pull still ends
		post("user/logout", "token=" + token);
		assertTrue(pull.pullFromStart());
		assertTrue(TestServer.waitFor(() -> !pull.isRefreshing()));
	}
}
