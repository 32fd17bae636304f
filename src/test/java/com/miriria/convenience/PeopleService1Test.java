/*
 * Checks the nearby-services map: the search around the fix first, then a category picked from the
 * popup grid, each with its icons and info window. The tests wait for the info window, read it
 * back as one joined string, and compare marker icons with decoded drawables. The second test
 * starts without a fix and sends a GPS fix, which carries a city extra, through the shadow
 * LocationManager.
 */
package com.miriria.convenience;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.miriria.TestServer;
import com.miriria.mode.PeopleServiceData;
import com.miriria.zhqz.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.miriria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby services: everything around the fix, then the category chosen in the popup, with its icon and info window. */
@RunWith(RobolectricTestRunner.class)
public class PeopleService1Test {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/** The shown info window as "type|name|address|distance". */
	private static String window(BaiduMap map) {
		// The type, name, address and distance are joined with "|" so one assertEquals checks the
		// whole window.
		View view = map.getShownInfoWindow().getView();
		return text(view, R.id.tv_type) + "|" + text(view, R.id.tv_name) + "|" + text(view, R.id.tv_address) + "|"
				+ text(view, R.id.tv_distance);
	}

	@Test
	public void categoryFromThePopupSearchesByItsKeyword() throws Exception {
		TestServer.locate(28.9690, 118.8785, "衢州市柯城区新桥街98号");
		PeopleService1 activity = Robolectric.buildActivity(PeopleService1.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.mapview)).getMap();

		assertTrue(TestServer.waitFor(() -> map.getShownInfoWindow() != null));
		// The leading spaces are part of the expected text: TestServer's text() keeps them.
		assertEquals("  衢州市柯城区新桥街98号", text(activity.getWindow().getDecorView(), R.id.locationTv));
		assertEquals(8, map.getMarkers().size());
		assertEquals("酒店|衢州国际大酒店|衢州市柯城区新桥街128号|49m", window(map));
		// Finds the marker whose "info" parcelable carries the repair tag, so the icon check does
		// not depend on marker order.
		Marker repairShop = map.getMarkers().stream().filter(marker -> marker.getExtraInfo() != null && "家电维修".equals(
				((PeopleServiceData.ContentsBean) marker.getExtraInfo().getParcelable("info")).getTags())).findFirst().get();
		// sameAs compares pixels, so the marker must carry the icon decoded from that drawable,
		// not just any bitmap.
		assertTrue(repairShop.getIcon().getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.weixiu)));

		activity.findViewById(R.id.searchImg).performClick();
		GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridView);
		// Passes the real grid view for position 1, so the click handler picks the second
		// category, whose keyword drives the new search.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// The window starting with the new type shows that the category search has replaced the
		// first results.
		assertTrue(TestServer.waitFor(() -> window(map).startsWith("菜场|")));
		assertEquals("菜场|府山菜市场|衢州市柯城区府山街道坊门街21号|295m", window(map));
		// The category answer replaces the eight earlier markers instead of being added to them.
		assertEquals(3, map.getMarkers().size());
		Marker second = map.getMarkers().get(2);
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.caishichang);
		assertTrue(second.getIcon().getBitmap().sameAs(icon));

		// Tapping a marker must swap the info window straight away; no waitFor is used.
		map.performMarkerClick(second);
		assertEquals("菜场|柯城农贸市场|衢州市柯城区上街156号|834m", window(map));
	}

	@Test
	public void locateBeforeAnyFixThenAGpsFixBesideAPlaceOfNoListedCategory() throws Exception {
		PeopleService1 activity = Robolectric.buildActivity(PeopleService1.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.mapview)).getMap();
		// The locate tap comes before any fix and must not block the search that the later fix
		// starts.
		activity.findViewById(R.id.myLocation_peopleservice).performClick();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.9851);
		fix.setLongitude(118.8601);
		// The city is passed in the fix's extras Bundle under "city".
		Bundle city = new Bundle();
		city.putString("city", "衢州市");
		fix.setExtras(city);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
		assertTrue(TestServer.waitFor(() -> map.getShownInfoWindow() != null));
		assertEquals("药店|天一堂大药房|衢州市柯城区双港路66号|15m", window(map));
		// A place of a category that has no icon of its own must still get one.
		for (Marker marker : map.getMarkers()) {
			assertNotNull(marker.getIcon());
		}
	}
}
