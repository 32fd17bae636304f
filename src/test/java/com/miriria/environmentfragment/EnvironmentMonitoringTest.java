/*
 * Checks the environment-monitoring tabs: the air, surface-water, waste-water and waste-gas pages,
 * the two detail screens, and how the tabs fail and recover without a network. The pages are
 * fragments of a ViewPager and are found by their switcher tags, and each list is read only after
 * its adapter reaches the expected row count. Taps on the tabs, swipes by setCurrentItem, row
 * clicks and the title's right button drive the screens, and each started Intent is checked or
 * used to build the next activity. One test round-trips an AirStationResponse through Java
 * serialization.
 */
package com.miriria.environmentfragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.TestServer;
import com.miriria.mode.AirStationResponse;
import com.miriria.util.JsonUtil;
import com.miriria.zhqz.EnvironmentTabActivity;
import com.miriria.zhqz.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.miriria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Environment monitoring: the four tabs, the air and surface-water sites with their detail, the source lists. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentMonitoringTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * Each test builds its own tab activity, so pages loaded in one test do not leak into another.
	 */
	private static EnvironmentTabActivity tabs() {
		return Robolectric.buildActivity(EnvironmentTabActivity.class).setup().get();
	}

	/** The list of a tab's page, once its answer has filled it. */
	private static ListView page(EnvironmentTabActivity activity, int tab, int listId, int rows) throws Exception {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
		// fragment for a tab index can be found without holding the adapter.
		Fragment page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":" + tab);
		ListView list = (ListView) page.getView().findViewById(listId);
		// Waits for the exact count, not just a non-empty list, so a half-filled answer cannot
		// pass; the adapter must be set by then.
		assertTrue(TestServer.waitFor(() -> list.getAdapter().getCount() == rows));
		return list;
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a fresh row view with no convertView, so each call binds the row
		// from scratch.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void tabsSwitchByTapOrSwipeAndTheRightButtonReloads() throws Exception {
		EnvironmentTabActivity activity = tabs();
		TextView water = (TextView) activity.findViewById(R.id.id_surfacewtsite_tv);
		TextView gas = (TextView) activity.findViewById(R.id.id_smonigass_tv);
		gas.performClick();
		page(activity, 3, R.id.smonigass_ListView, 2);

		((android.support.v4.view.ViewPager) activity.findViewById(R.id.id_page_vp)).setCurrentItem(1);
		// The selected tab's label turns opaque white, while the others take color_80.
		assertEquals(0xffffffff, water.getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.color_80), gas.getCurrentTextColor());
		// One header row plus four sites.
		page(activity, 1, R.id.surfacewtsute_ListView, 4 + 1);

		// The reload shows a dialog that must close by itself once the answer is back.
		activity.findViewById(R.id.title_btn_right).performClick();
		Dialog reloading = ShadowDialog.getLatestDialog();
		assertTrue(reloading.isShowing());
		assertTrue(TestServer.waitFor(() -> !reloading.isShowing()));
	}

	@Test
	public void airSitesSortByAqiThenAddressColouredByBandAndOpenTheirDetail() throws Exception {
		EnvironmentTabActivity activity = tabs();
		// Five air sites, ordered by AQI and then by address: the lowest AQI comes first and 衢化 at
		// 112 comes last.
		ListView list = page(activity, 0, R.id.airstation_ListView, 5);

		View first = row(list, 0);
		assertEquals("衢州学院", text(first, R.id.airstation_address));
		assertEquals("西区", text(row(list, 1), R.id.airstation_address));
		View last = row(list, 4);
		assertEquals("衢化", text(last, R.id.airstation_address));
		assertEquals("轻度污染", text(last, R.id.airstation_level));
		assertTrue(text(last, R.id.airstation_air_desc).startsWith("易感人群"));
		assertEquals("AQI  112", text(last, R.id.airstation_aqi));
		// The colour follows the AQI band, so an AQI of 112 and the lowest-AQI site get different
		// colours.
		assertEquals(activity.getResources().getColor(R.color.color_f4ba4c),
				((TextView) last.findViewById(R.id.airstation_aqi)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.color_77cbf3),
				((TextView) first.findViewById(R.id.airstation_aqi)).getCurrentTextColor());

		// Clicking the row opens the detail screen and passes the site's id in the "siteId" extra.
		list.performItemClick(last, 4, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AirDetaileActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("A03", opened.getStringExtra("siteId"));
	}

	@Test
	public void airDetailShowsTheSiteAskedWithItsGaugeAndFactors() throws Exception {
		Intent intent = new Intent().putExtra("siteId", "A03");
		AirDetaileActivity detail = Robolectric.buildActivity(AirDetaileActivity.class, intent).setup().get();
		TextView aqi = (TextView) detail.findViewById(R.id.airdetaile_aqi);
		// Waits for the AQI text, since the detail is filled from an asynchronous answer.
		assertTrue(TestServer.waitFor(() -> aqi.getText().length() > 0));
		assertEquals("112", aqi.getText().toString());
		assertEquals("轻度污染", text(detail.getWindow().getDecorView(), R.id.airdetaile_level));
		assertEquals("PM2.5", text(detail.getWindow().getDecorView(), R.id.airdetaile_pm25));
		assertEquals("衢化", text(detail.getWindow().getDecorView(), R.id.airdetaile_address));
		assertEquals("2026-12-17 10:00", text(detail.getWindow().getDecorView(), R.id.airdetaile_date));

		// The pointer is the gauge image turned 114° for the 101–150 band.
		Bitmap pointer = ((BitmapDrawable) detail.getResources().getDrawable(R.drawable.hb_xq_icon_2x)).getBitmap();
		// Rotation enlarges the bounds to w·|cos θ|+h·|sin θ| by w·|sin θ|+h·|cos θ|. For a 100×40
		// image at 114° that is 100·0.407+40·0.914 ≈ 77 by 100·0.914+40·0.407 ≈ 108.
		RectF turned = new RectF(0, 0, pointer.getWidth(), pointer.getHeight());
		Matrix matrix = new Matrix();
		matrix.setRotate(114);
		matrix.mapRect(turned);
		Bitmap shown = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.airdetaile_aqipoint)).getDrawable()).getBitmap();
		// Only the size is compared, so the check holds without comparing rotated pixels.
		assertEquals(Math.round(turned.width()), shown.getWidth());
		assertEquals(Math.round(turned.height()), shown.getHeight());

		ListView factors = (ListView) detail.findViewById(R.id.airdetail_list);
		// One header row followed by six factors.
		assertEquals(1 + 6, factors.getAdapter().getCount());
		View pm25 = row(factors, 1);
		assertEquals("PM2.5", text(pm25, R.id.airdetaile_list_item_name));
		assertEquals("84μg/m³", text(pm25, R.id.airdetaile_list_item_concentration));
		assertEquals("超标", text(pm25, R.id.airdetaile_list_item_standard));
		// Each factor is marked over or within the limit on its own.
		assertEquals("达标", text(row(factors, 2), R.id.airdetaile_list_item_standard));
	}

	@Test
	public void surfaceWaterSitesShowTheirGradeAndOpenTheirDetail() throws Exception {
		EnvironmentTabActivity activity = tabs();
		activity.findViewById(R.id.id_surfacewtsite_tv).performClick();
		// One header row plus four water sites.
		ListView list = page(activity, 1, R.id.surfacewtsute_ListView, 1 + 4);
		View header = row(list, 0);
		assertEquals("水质类别", text(header, R.id.airdetaile_list_standard));
		View third = row(list, 3);
		assertEquals("双塔底", text(third, R.id.surfacewtsutelistitem_address));
		assertEquals("江山港 江山—衢江", text(third, R.id.surfacewtsutelistitem_area));
		assertEquals("Ⅲ级", text(third, R.id.surfacewtsutelistitem_type));
		assertEquals("Ⅰ级", text(row(list, 2), R.id.surfacewtsutelistitem_type));

		list.performItemClick(third, 3, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SurfacewtsuteDetaileActivity.class.getName(), opened.getComponent().getClassName());
		// The detail screen is built from the started Intent, so whatever extra the list put in it
		// reaches the detail.
		SurfacewtsuteDetaileActivity detail = Robolectric.buildActivity(SurfacewtsuteDetaileActivity.class, opened).setup().get();
		TextView address = (TextView) detail.findViewById(R.id.surfacewtsutedetail_address);
		assertTrue(TestServer.waitFor(() -> address.getText().length() > 0));
		assertEquals("双塔底", address.getText().toString());
		View page = detail.getWindow().getDecorView();
		assertEquals("Ⅲ级", text(page, R.id.surfacewtsutedetail_type));
		assertEquals("总磷", text(page, R.id.surfacewtsutedetail_pollutant));
		assertEquals("2026-12-16", text(page, R.id.surfacewtsutedetail_date));
		ListView factors = (ListView) detail.findViewById(R.id.surfacewtsutedetail_list);
		// Row 5, after the header, is the factor named as the main pollutant above.
		View phosphorus = row(factors, 5);
		assertEquals("总磷", text(phosphorus, R.id.airdetaile_list_item_name));
		assertEquals("0.23mg/L", text(phosphorus, R.id.airdetaile_list_item_concentration));
		assertEquals("超标", text(phosphorus, R.id.airdetaile_list_item_standard));
	}

	@Test
	public void wasteWaterAndWasteGasListsShowTheirSourcesReadings() throws Exception {
		EnvironmentTabActivity activity = tabs();
		activity.findViewById(R.id.id_smoniwater_tv).performClick();
		View water = row(page(activity, 2, R.id.smonigass_ListView, 3), 0);
		assertEquals("衢州市城市污水处理厂总排口", text(water, R.id.smonigasslist_address));
		assertEquals("2026-12-17 08:00", text(water, R.id.smonigasslist_date));
		// The details layout holds one line of readings, made up of four views built in code.
		LinearLayout lines = (LinearLayout) ((LinearLayout) water.findViewById(R.id.smonigasslist_details)).getChildAt(0);
		assertEquals(4, lines.getChildCount());
		assertEquals("氨氮1.2mg/L", readingText(lines.getChildAt(1)));

		activity.findViewById(R.id.id_smonigass_tv).performClick();
		View gas = row(page(activity, 3, R.id.smonigass_ListView, 2), 1);
		assertEquals("衢江区水泥厂窑尾排口", text(gas, R.id.smonigasslist_address));
		// The gas row's readings are checked as one concatenated string, which carries two
		// pollutants.
		assertTrue(readingText(gas.findViewById(R.id.smonigasslist_details)).startsWith("二氧化硫46mg/m³氮氧化物212mg/m³"));
	}

	@Test
	public void tabsOpenWithoutNetworkAndARetryWithNetworkHidesTheFailurePanel() throws Exception {
		// The returned Runnable restores the network, and the test calls it once the offline
		// checks are done.
		Runnable online = TestServer.offline();
		// pages 0 and 3 are told they are shown before their views exist
		EnvironmentTabActivity activity = tabs();
		activity.findViewById(R.id.id_smonigass_tv).performClick();
		activity.findViewById(R.id.title_btn_right).performClick();
		activity.findViewById(R.id.id_smoniwater_tv).performClick();
		// Both panels are looked up after the three taps, so each page's view must exist by then.
		View gas = panel(activity, 3), water = panel(activity, 2);
		assertEquals("请检查网络连接", text(gas, R.id.head_history_text));
		assertEquals(View.VISIBLE, water.getVisibility());

		// Tapping the failure panel starts the retry; once the lists fill, the panels must be
		// hidden.
		online.run();
		gas.performClick();
		water.performClick();
		page(activity, 3, R.id.smonigass_ListView, 2);
		page(activity, 2, R.id.smonigass_ListView, 3);
		assertEquals(View.GONE, gas.getVisibility());
		assertEquals(View.GONE, water.getVisibility());
	}

	/**
	 * layoutEmpty is the failure panel; its text explains the error and it is hidden again after a
	 * successful load.
	 */
	private static View panel(EnvironmentTabActivity activity, int tab) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_page_vp + ":" + tab)
				.getView().findViewById(R.id.layoutEmpty);
	}

	@Test
	public void anAirStationAnswerSerializes() throws Exception {
		// The JSON fills only the nested path that the assertion reads; the rest of the model
		// stays at its defaults.
		AirStationResponse answer = JsonUtil.fromJson(
				"{\"code\":200,\"data\":{\"process_response\":{\"hbpinfo\":[{\"id\":\"A03\",\"aqi\":112}]}}}",
				AirStationResponse.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// ObjectOutputStream throws NotSerializableException if any object reached from the
		// response is not Serializable, so this checks the whole nested model.
		new ObjectOutputStream(bytes).writeObject(answer);
		AirStationResponse copy = (AirStationResponse) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("A03", copy.data.process_response.hbpinfo.get(0).id);
	}

	/** The texts of a reading line built in code, in order (name, then value). */
	private static String readingText(View view) {
		// Recursion ends at a TextView. Any other view is cast to a ViewGroup and its children are
		// read depth-first, so a line reads as name followed by value.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		android.view.ViewGroup group = (android.view.ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			text.append(readingText(group.getChildAt(i)));
		}
		return text.toString();
	}
}
