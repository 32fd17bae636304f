package com.miriria.zhqz;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miriria.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import static org.junit.Assert.assertEquals;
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
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 17 + 2 && !pull.isRefreshing()));
		assertEquals("开化根宫佛国文化旅游区新展开幕", title(list, 17));
		assertTrue(pull.pullFromStart());
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 15 + 2 && !pull.isRefreshing()));
		assertEquals("衢州至杭州高铁新增早班车次", title(list, 1));

		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(1, detail.getIntExtra("dataType", 0));
		DetailsWebActivity page = Robolectric.buildActivity(DetailsWebActivity.class, detail).setup().get();
		assertEquals("资讯", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		WebView web = page.findViewById(R.id.details_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每日7:05增开一趟衢州至杭州东的复兴号列车。"));
	}

	@Test
	public void theNoNetworkCoverGoesWhenATapLoadsTheRows() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		network.setActiveNetworkInfo(null);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		View cover = news.findViewById(R.id.layoutEmpty);
		assertEquals(View.VISIBLE, cover.getVisibility());

		network.setActiveNetworkInfo(connected);
		cover.performClick();
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.news_list)).getRefreshableView();
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == 15 + 2));
		assertEquals(View.GONE, cover.getVisibility());
	}

	private static String title(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.news_item_title)).getText().toString();
	}
}
