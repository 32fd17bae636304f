/*
 * Tests the home service grid against the test server. It covers the banner pager and what its
 * pages open, and the screen each of the 26 tiles starts with its extras. It also checks how
 * sign-in, stored preferences, the agent login and the network change what a tile does, and what
 * the web, appointment and weather screens opened from tiles show. tap() takes tile numbers 1 to
 * 26 and returns the next started intent, or null when nothing started in time.
 */
package com.miriria.zhqz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miriria.TestServer;
import com.miriria.mode.AdvImagesInfo;
import com.miriria.widget.AutoLoopViewPager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service grid: its banner, its 26 tiles and their gates, and the screens the tiles open. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivity2Test {

	/**
	 * The test server's base URL, which every expected page address is built from.
	 */
	private static String base;

	@BeforeClass
	public static void server() {
		base = TestServer.get().baseUrl();
	}

	private static HomeActivity2 grid() {
		return Robolectric.buildActivity(HomeActivity2.class).setup().get();
	}

	/** Taps tile n (its frame) and returns what it started, or null. */
	private static Intent tap(Activity grid, int n) throws InterruptedException {
		// Tile frames have ids named home_item_ll_1 to home_item_ll_26, and they are looked up by
		// name.
		grid.findViewById(grid.getResources().getIdentifier("home_item_ll_" + n, "id", grid.getPackageName())).performClick();
		// Waits for a start without asserting it, so a tap that opens nothing returns null.
		TestServer.waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
		return shadowOf(grid).getNextStartedActivity();
	}

	private static String label(Activity grid, int n) {
		// Tile labels use the ids home_item_1 to home_item_26. Web tiles must pass this text as
		// the page title.
		return ((TextView) grid.findViewById(grid.getResources().getIdentifier("home_item_" + n, "id", grid.getPackageName()))).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String loadedUrl(Activity screen) throws InterruptedException {
		WebView web = screen.findViewById(R.id.appointment_webView);
		// Waits for any load, then returns the last loaded URL, which is null if nothing loaded in
		// time.
		TestServer.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void bannerPagesThroughTheShownBannersAndATapOpensItsUrl() throws Exception {
		HomeActivity2 grid = grid();
		AutoLoopViewPager pager = grid.findViewById(R.id.autoLoopViewPager1);
		// The adapter is set only once the banners have arrived, and two are shown.
		assertTrue(TestServer.waitFor(() -> pager.getAdapter() != null));
		assertEquals(2, pager.getAdapter().getCount());
		// After 3.1 s of main-looper time the pager must have moved on by itself from page 0 to
		// page 1.
		shadowOf(grid.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(1, pager.getCurrentItem());

		Set<String> opened = new HashSet<>();
		// Taps the image of each page the pager holds and collects the URLs opened with
		// ACTION_VIEW. A set is used, so page order does not matter.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.mage).performClick();
			Intent view = shadowOf(grid).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			opened.add(view.getDataString());
		}
		assertEquals(Set.of(base + "wcity/page/greenway-season.html", base + "wcity/page/bike-stations.html"), opened);
	}

	@Test
	public void aBannerWithoutALinkOpensNothing() {
		HomeActivity2 grid = grid();
		// A banner with an image but no link, built straight through the grid's adapter, must
		// start nothing when tapped.
		AdvImagesInfo banner = new AdvImagesInfo();
		banner.image = base + "wcity/app/file/image/banner-2e8b57.png";
		View page = (View) new HomeActivity2.LocalAdp(grid, List.of(banner)).instantiateItem(new FrameLayout(grid), 0);
		page.findViewById(R.id.mage).performClick();
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	@Test
	public void eachTileOpensItsScreenWithItsExtras() throws Exception {
		// The expected class per tile 1 to 26, with "com.miriria." and then "zhqz." removed. For
		// example, com.miriria.convenience.PeopleService1 becomes convenience.PeopleService1.
		String[] screens = {"LoginActivity", "BreakRulesActivity", "TrafficMapActivity", "convenience.PeopleService1",
				"carport.FindCarPortActivity1", "bike.TrafficBikeActivityLbs", "TrafficBusActivity", "GreenWayActivity",
				"BreakRulesActivity", "BreakRulesActivity", "BreakRulesActivity", "BreakRulesActivity",
				"AppointmentActivity", "AppointmentActivity", "BreakRulesActivity", "BreakRulesActivity",
				"BreakRulesActivity", "WeatherActivity", "BreakRulesActivity", "BreakRulesActivity",
				"EnvironmentTabActivity", "BreakRulesActivity", "BreakRulesActivity", "AgentLoginActivity",
				"BreakRulesActivity", "BreakRulesActivity"};
		HomeActivity2 grid = grid();
		for (int n = 1; n <= 26; n++) {
			Intent started = tap(grid, n);
			String name = started.getComponent().getClassName();
			assertEquals("tile " + n, screens[n - 1], name.replace("com.miriria.", "").replace("zhqz.", ""));
			if (name.endsWith("BreakRulesActivity")) {
				// Every web-link tile passes its own label as the TITLE extra.
				assertEquals(label(grid, n), started.getStringExtra("TITLE"));
			}
		}
		// Signed out, tile 1 opens login with IsHomeActivity set to true.
		assertTrue(tap(grid, 1).getBooleanExtra("IsHomeActivity", false));
	}

	@Test
	public void loginAgentAndNetworkGatesChooseWhatATileDoes() throws Exception {
		HomeActivity2 grid = grid();
		// Signed in after the grid is built, so the gates are checked at tap time.
		String token = TestServer.signIn("13905700011");
		Intent fund = tap(grid, 1);
		// Signed in without a stored prfNo, tile 1 opens the fund screen with IsPersonActivity
		// false.
		assertEquals(ProvidentFundActivity.class.getName(), fund.getComponent().getClassName());
		assertEquals(false, fund.getBooleanExtra("IsPersonActivity", true));
		SharedPreferences prefs = grid.getSharedPreferences("com.miriria", 0);
		assertTrue(!token.equals(prefs.getString("token", token)));
		// Once prfNo is stored, the same tile opens ProvidentDentActivity instead.
		prefs.edit().putString("prfNo", "330800123456").commit();
		assertEquals(com.miriria.listview.ProvidentDentActivity.class.getName(), tap(grid, 1).getComponent().getClassName());

		// With isAgentLogin "1", the stored companyType picks the screen for tile 24: 企业法人 opens
		// the owner list and 招标代理 opens the agent list.
		prefs.edit().putString("isAgentLogin", "1").putString("companyType", "企业法人").commit();
		assertEquals(Agency_OwnerListActivity.class.getName(), tap(grid, 24).getComponent().getClassName());
		prefs.edit().putString("companyType", "招标代理").commit();
		assertEquals(AgentListActivity.class.getName(), tap(grid, 24).getComponent().getClassName());

		TestServer.offline();
		// Offline, tile 2 starts nothing and shows the 网络未连接 toast, while tile 21 still opens its
		// screen.
		grid.findViewById(R.id.home_item_2).performClick();
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(EnvironmentTabActivity.class.getName(), tap(grid, 21).getComponent().getClassName());
	}

	@Test
	public void everyWebLinkTileLoadsTheLinkOfItsType() throws Exception {
		// Parallel arrays: tile tiles[i] must load the page named pages[i].
		int[] tiles = {2, 9, 10, 11, 12, 15, 16, 17, 19, 20, 22, 23, 25, 26};
		String[] pages = {"break-rule", "domestic-flight", "bus-ticket", "travel-navigation", "high-speed-block",
				"electricity", "driver-score", "new-child-name", "college-entrance", "exit-entry", "typhoon",
				"construct-exam", "court-public", "volunteer"};
		HomeActivity2 grid = grid();
		for (int i = 0; i < tiles.length; i++) {
			BreakRulesActivity page = open(BreakRulesActivity.class, tap(grid, tiles[i]));
			assertEquals(base + "wcity/page/" + pages[i] + ".html", loadedUrl(page));
			assertEquals(label(grid, tiles[i]), title(page));
		}
	}

	@Test
	public void aWebLinkPageShowsEachScriptAlertItsOwnMessage() throws Exception {
		BreakRulesActivity page = open(BreakRulesActivity.class, tap(grid(), 2));
		WebView web = page.findViewById(R.id.appointment_webView);
		for (String alert : new String[] {"请输入车牌号", "请输入发动机号"}) {
			// Feeds each alert through the page's chrome client with a JsResult whose answer is
			// ignored. The latest popup must show that alert's own text.
			shadowOf(web).getWebChromeClient().onJsAlert(web, loadedUrl(page), alert, new JsResult(result -> { }));
			View shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			assertEquals(alert, TestServer.text(shown, R.id.messge));
		}
	}

	@Test
	public void appointmentTilesShowTheirPageWithItsTitle() throws Exception {
		HomeActivity2 grid = grid();
		// Tile 13 loads a fixed external address with a fixed title, while tile 14 takes its label
		// as the title and loads the server's gov-affairs page.
		AppointmentActivity parcels = open(AppointmentActivity.class, tap(grid, 13));
		assertEquals("快递查询", title(parcels));
		assertEquals("http://m.kuaidi100.com/index_all.html", loadedUrl(parcels));
		AppointmentActivity affairs = open(AppointmentActivity.class, tap(grid, 14));
		assertEquals(label(grid, 14), title(affairs));
		assertEquals(base + "wcity/page/gov-affairs.html", loadedUrl(affairs));
	}

	@Test
	public void weatherTileShowsTheCityWeatherAndFiveDays() throws Exception {
		WeatherActivity weather = open(WeatherActivity.class, tap(grid(), 18));
		TextView temp = weather.findViewById(R.id.temp);
		// The weather is loaded asynchronously, and a temperature of 12° means the test server's
		// data has arrived.
		assertTrue(TestServer.waitFor(() -> temp.getText().toString().equals("12°")));
		String[] week = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};
		// getValue() runs from 1 (Monday) to 7 (Sunday), so minus 1 indexes week. If today is
		// Sunday, tomorrow is 1, which gives index 0 and 星期一.
		String tomorrow = week[LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1).getDayOfWeek().getValue() - 1];
		int[] ids = {R.id.weather_city, R.id.tv_weather, R.id.pm25, R.id.week_1, R.id.week_2, R.id.temp_1, R.id.temp_5};
		// Parallel to ids: city, condition, PM2.5 and the first day pair, then the temperature
		// ranges of days 1 and 5.
		String[] shown = {"衢州", "阴天", "  62  良", "今天", tomorrow, "7°/15°", "5°/16°"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) weather.findViewById(ids[i])).getText().toString());
		}
	}
}
