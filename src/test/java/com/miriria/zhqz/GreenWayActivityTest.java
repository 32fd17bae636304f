/*
 * Tests the green-way route list against the test server. It checks the row texts and tags, the
 * route's polyline and point markers on the map, and what each tap starts, both signed in and
 * signed out. The open() and row() helpers are also used by the workout tests, which need the
 * route list loaded and the route file downloaded first.
 */
package com.miriria.zhqz;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.miriria.TestServer;
import com.miriria.service.UpdateService;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static com.miriria.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The green-way route list: rows, the route's line and points of interest, and what needs a login. */
@RunWith(RobolectricTestRunner.class)
public class GreenWayActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/** The list screen with its routes loaded; the route file's download run as the system would. */
	static GreenWayActivity open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// External storage has to read as mounted for the route file download to be started and
		// saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A GPS fix that, per the test below, lies outside the area the screen knows, so the map
		// centres on the screen's own point.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.9401);
		fix.setLongitude(118.8702);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		GreenWayActivity activity = Robolectric.buildActivity(GreenWayActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.greenway_list);
		// The adapter is only set once the route list has arrived from the server, so row() cannot
		// be used before this.
		assertTrue(TestServer.waitFor(() -> list.getAdapter() != null));
		// Opening the list starts UpdateService to download the route file. The assertion takes
		// that intent off the queue of started services.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// Robolectric does not run started services, so the download is created and given one
		// start command here (flags 0, start id 1).
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		return activity;
	}

	/**
	 * Builds the row view for a position through the list's own adapter. Passing a recycled row
	 * exercises the adapter's view reuse.
	 */
	static View row(GreenWayActivity activity, int position, View recycled) {
		ListView list = activity.findViewById(R.id.greenway_list);
		return list.getAdapter().getView(position, recycled, list);
	}

	@Test
	public void routesAreListedWithTheRouteLineAndPointsOnTheMap() throws Exception {
		TestServer.signIn("13905708001");
		GreenWayActivity activity = open();
		BaiduMap map = ((MapView) activity.findViewById(R.id.greenway_bmapView)).getMap();
		// The line and the markers are drawn asynchronously, so the test waits until at least one
		// of each is on the map.
		assertTrue(TestServer.waitFor(() -> line(map) != null && !map.getMarkers().isEmpty()));
		assertEquals(19, line(map).getPoints().size());
		assertEquals(28.9757, line(map).getPoints().get(0).latitude, 1e-9);
		// the fix is outside the city the screen knows: it centres on its own point
		assertEquals(28.975718, map.getMapStatus().target.latitude, 1e-9);
		// Keeps the last marker whose "title" extra is 水亭门, then taps it so that the info window
		// opens at that marker.
		Marker gate = null;
		for (Marker marker : map.getMarkers()) {
			gate = "水亭门".equals(marker.getExtraInfo().getString("title")) ? marker : gate;
		}
		map.performMarkerClick(gate);
		assertEquals(gate.getPosition(), map.getShownInfoWindow().getPosition());

		View row = row(activity, 0, null);
		assertEquals("信安湖绿道", text(row, R.id.gway_name));
		assertEquals("4.5公里", text(row, R.id.gway_dis));
		assertEquals("约60分钟", text(row, R.id.gway_walk));
		assertEquals("约20分钟", text(row, R.id.gway_riding));
		// chips() flattens the tag rows, so this list holds all four tags of the first route, in
		// display order.
		assertEquals("[水亭门, 信安湖, 孔氏南宗家庙, 府山公园]", chips(row).toString());
		row.findViewById(R.id.gway_enter).performClick();
		Intent sport = shadowOf(activity).getNextStartedActivity();
		assertEquals(GreenWaySportActivity.class.getName(), sport.getComponent().getClassName());
		// Route id and activity id are passed as string extras, and the full point list travels as
		// a serializable extra of 11 entries.
		assertEquals("1", sport.getStringExtra("GWID"));
		assertEquals("21", sport.getStringExtra("ACTIVITYID"));
		assertEquals(11, ((List<?>) sport.getSerializableExtra("poiList")).size());
		// a row the list hands back for another route shows that route's tags only
		assertEquals("[鹿鸣公园, 红枫林, 观景台]", chips(row(activity, 2, row)).toString());
		// Signed in, the avatar opens the sport-record screen instead of the login screen.
		activity.findViewById(R.id.greenway_image).performClick();
		assertEquals(GreenWaySportRecordActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutLoginAvatarRankAndEnterOpenLogin() throws Exception {
		// No signIn here, so each of the three taps below should lead to the login screen.
		GreenWayActivity activity = open();
		activity.findViewById(R.id.greenway_image).performClick();
		activity.findViewById(R.id.greenway_rank_ll).performClick();
		row(activity, 0, null).findViewById(R.id.gway_enter).performClick();
		// The three taps queued three started activities, and each one taken off the queue must be
		// the login screen.
		for (int i = 0; i < 3; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	/**
	 * A first screen starts the download but is left without the service ever running. open() then
	 * builds a second screen and asserts that UpdateService is started again.
	 */
	@Test
	public void aRouteFileNotDownloadedYetIsDownloadedOnTheNextVisit() throws Exception {
		// the first visit is left before its download has run
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListView first = Robolectric.buildActivity(GreenWayActivity.class).setup().get().findViewById(R.id.greenway_list);
		assertTrue(TestServer.waitFor(() -> first.getAdapter() != null));
		assertEquals(UpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		open();
	}

	/**
	 * Returns the first Polyline among the map overlays, or null while none has been drawn yet.
	 */
	private static Polyline line(BaiduMap map) {
		for (Object overlay : map.getOverlays()) {
			if (overlay instanceof Polyline) {
				return (Polyline) overlay;
			}
		}
		return null;
	}

	/**
	 * didian_layout holds one ViewGroup per line of tags, and each of their children is a TextView
	 * tag. The texts are collected line by line, left to right.
	 */
	private static List<String> chips(View row) {
		List<String> chips = new ArrayList<>();
		ViewGroup rows = row.findViewById(R.id.didian_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				chips.add(((TextView) line.getChildAt(j)).getText().toString());
			}
		}
		return chips;
	}
}
