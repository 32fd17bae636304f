/*
 * Checks the bike-station map screen and its zhqz copy through Robolectric, using TestServer for
 * the device fix and the server answers. Each test builds the activity, drives it by a fix, a
 * marker tap, a map move or a tap on the locate button, and then waits for the info panel or popup
 * before reading the markers. Markers that carry extras are read back as station titles in the
 * order the map holds them. TestServer.get() runs once before the class, so all tests share it.
 */
package com.miriria.bike;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.miriria.TestServer;
import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.List;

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

/** Bike stations on the map: the screen the grid opens and the zhqz copy. */
@RunWith(RobolectricTestRunner.class)
public class BikeStationMapTest {

	/**
	 * Runs once before any test, so each test meets TestServer already in place.
	 */
	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * Reaches the map through the MapView in the layout; both activity copies use the same
	 * bike_bmapView id.
	 */
	private static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.bike_bmapView)).getMap();
	}

	/** The station titles of the markers, in the order they were drawn. */
	private static List<String> stations(BaiduMap map) {
		// Markers without extras are skipped, so a marker that has no "title" bundle does not
		// shift the list of station names.
		List<String> titles = new ArrayList<>();
		for (Marker marker : map.getMarkers()) {
			if (marker.getExtraInfo() != null) {
				titles.add(marker.getExtraInfo().getString("title"));
			}
		}
		return titles;
	}

	@Test
	public void stationsAroundTheFixThenTheTappedOneThenAroundTheMapCentre() throws Exception {
		// Gives TestServer a fix and an address before the activity starts, so the first search
		// runs around that point.
		TestServer.locate(28.9690, 118.8785, "衢州市柯城区新桥街98号");
		TrafficBikeActivityLbs activity = Robolectric.buildActivity(TrafficBikeActivityLbs.class).setup().get();
		BaiduMap map = map(activity);
		// The decor view is searched rather than a single panel view, so text() finds the pop
		// fields wherever they sit in the window.
		View panel = activity.getWindow().getDecorView();

		// The station answer comes back asynchronously, so the panel is read only once waitFor
		// reports that it has filled. The nearest station is expected to be the first one drawn.
		assertTrue(TestServer.waitFor(() -> text(panel, R.id.bike_pop_address).equals("新桥街")));
		assertEquals(List.of("新桥街", "府山公园", "市人民医院", "水亭门"), stations(map));
		assertEquals("9辆", text(panel, R.id.bike_pop_bikeNum));
		assertEquals("15辆", text(panel, R.id.bike_pop_returnNum));
		assertEquals("衢州市柯城区新桥街与县学街交叉口", text(panel, R.id.bike_pop_rushHours));

		// The last marker in the map's list is expected to be the last station drawn; tapping it
		// must refill the same panel with that station's counts.
		map.performMarkerClick(map.getMarkers().get(map.getMarkers().size() - 1));
		assertTrue(TestServer.waitFor(() -> text(panel, R.id.bike_pop_address).equals("水亭门")));
		assertEquals("20辆", text(panel, R.id.bike_pop_bikeNum));
		assertEquals("0辆", text(panel, R.id.bike_pop_returnNum));

		// A move of about 0.0002° latitude and 0.0001° longitude from the fix must give the same
		// four stations again. The move at 78 goes about 0.021° south and must replace them with
		// two others.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(28.9692, 118.8786)));
		assertTrue(TestServer.waitFor(() -> text(panel, R.id.bike_pop_address).equals("新桥街")));
		assertEquals(List.of("新桥街", "府山公园", "市人民医院", "水亭门"), stations(map));
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(28.9480, 118.8880)));
		assertTrue(TestServer.waitFor(() -> stations(map).equals(List.of("荷花中路", "衢州学院"))));
	}

	@Test
	public void zhqzCopySearchesAroundItsFixedPointAndShowsTheNearestInAPopup() throws Exception {
		// The zhqz copy shows its nearest station in a PopupWindow rather than in a panel of the
		// activity, so the test reads the application's latest popup.
		TestServer.locate(28.9690, 118.8785, "衢州市柯城区新桥街98号");
		com.miriria.zhqz.TrafficBikeActivityLbs activity =
				Robolectric.buildActivity(com.miriria.zhqz.TrafficBikeActivityLbs.class).setup().get();

		assertTrue(TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("府山公园", text(popup, R.id.bike_pop_address));
		assertEquals("18", text(popup, R.id.bike_pop_bikeNum));
		assertEquals("12", text(popup, R.id.bike_pop_returnNum));
		// The zhqz copy orders its markers differently from the other copy, with the popup's
		// station first.
		assertEquals(List.of("府山公园", "新桥街", "水亭门", "市人民医院"), stations(map(activity)));

		List<Marker> markers = map(activity).getMarkers();
		// Two taps in a row; only the later one, on index 3, must decide what the popup ends up
		// showing.
		map(activity).performMarkerClick(markers.get(2));
		map(activity).performMarkerClick(markers.get(3));
		assertTrue(TestServer.waitFor(() -> text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView(), R.id.bike_pop_address).equals("市人民医院")));
	}

	@Test
	public void locateBeforeAnyFixThenAGpsOnlyFixSearchesInBothCopies() throws Exception {
		// No TestServer.locate here, so the activity starts without a fix and the locate tap must
		// draw nothing.
		TrafficBikeActivityLbs activity = Robolectric.buildActivity(TrafficBikeActivityLbs.class).setup().get();
		activity.findViewById(R.id.myLocation_bike).performClick();
		assertTrue(map(activity).getMarkers().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.9690);
		fix.setLongitude(118.8785);
		// A bare GPS-provider fix with no extras, sent through the shadow LocationManager, must
		// still start the station search in both copies.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
		assertTrue(TestServer.waitFor(() -> !stations(map(activity)).isEmpty()));

		// The zhqz copy is built after the fix has been simulated and must show its popup without
		// a further fix.
		Robolectric.buildActivity(com.miriria.zhqz.TrafficBikeActivityLbs.class).setup();
		assertTrue(TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
	}
}
