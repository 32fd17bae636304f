/*
 * Tests the news tab NewsActivity against TestServer: paging by pull-to-refresh, opening a row's
 * detail, the no-network cover and image loading. Adapter counts include one header row and one
 * footer row, so row 1 holds the first news. An offline() Runnable is run to reconnect before the
 * cover is tapped. The shown() helper moves the main looper's clock while polling, so Picasso's
 * batched deliveries reach the rows.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miriria.TestServer;
import com.squareup.picasso.Picasso;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab: 15 news a page, pull up for the next page, pull down to reload, a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	@Test
	public void pagesOfNewsAndARowOpensItsDetail() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)).setup().get();
		PullToRefreshListView pull = news.findViewById(R.id.news_list);
		ListView list = pull.getRefreshableView();
		// the list's rows: a pull header, the news, a pull footer
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 15 + 2 && !pull.isRefreshing()));
		assertTrue(pull.pullFromEnd());
		// The second page brings two more news: 17 in all, the last at row 17.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 17 + 2 && !pull.isRefreshing()));
		assertEquals("开化根宫佛国文化旅游区新展开幕", title(list, 17));
		assertTrue(pull.pullFromStart());
		// Pulling from the start reloads only the first page, back to 15.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 15 + 2 && !pull.isRefreshing()));
		assertEquals("衢州至杭州高铁新增早班车次", title(list, 1));

		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(news).getNextStartedActivity();
		// A news detail is started with "dataType" 1, and the detail screen titles it "资讯".
		assertEquals(1, detail.getIntExtra("dataType", 0));
		DetailsWebActivity page = Robolectric.buildActivity(DetailsWebActivity.class, detail).setup().get();
		assertEquals("资讯", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		WebView web = page.findViewById(R.id.details_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每日7:05增开一趟衢州至杭州东的复兴号列车。"));
	}

	@Test
	public void theNoNetworkCoverGoesWhenATapLoadsTheRows() throws Exception {
		Runnable online = TestServer.offline();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		View cover = news.findViewById(R.id.layoutEmpty);
		// Started offline, the screen shows the empty cover instead of rows.
		assertEquals(View.VISIBLE, cover.getVisibility());

		online.run();
		// Tapping the cover after reconnecting loads the first page and hides the cover.
		cover.performClick();
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.news_list)).getRefreshableView();
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 15 + 2));
		assertEquals(View.GONE, cover.getVisibility());
	}

	@Test
	public void aRowShowsTheImageOfTheNewsItShows() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.news_list)).getRefreshableView();
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 15 + 2));
		// Evicts the first news image from Picasso's memory cache, so the row has to load it.
		Picasso.with(news).invalidate(news.mList.get(0).image); // not in memory yet, as on a first start
		View row = list.getAdapter().getView(1, null, list);
		ImageView image = row.findViewById(R.id.news_item_image);
		System.gc(); // the memory collected while the image loads
		assertTrue(shown(image));
		Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// scrolled down and back at once: the row shows the second news, then the first again
		list.getAdapter().getView(2, row, list);
		list.getAdapter().getView(1, row, list);
		ImageView second = list.getAdapter().getView(2, null, list).findViewById(R.id.news_item_image);
		assertTrue(shown(second));
		assertSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	/** Waits for a row's image, the clock moving on: Picasso hands its images over in timed batches. */
	private static boolean shown(ImageView image) throws InterruptedException {
		// Each poll moves the main looper on by 200 ms, until the image view holds a
		// BitmapDrawable.
		return TestServer.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return image.getDrawable() instanceof BitmapDrawable;
		});
	}

	/**
	 * Builds a fresh view for the adapter position, so position 0 is the header and news start at
	 * 1.
	 */
	private static String title(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.news_item_title)).getText().toString();
	}
}
