/*
 * Drives the bus and traffic screens on Baidu maps against the test server. Fixes are injected
 * through TestServer.locate, map state is read back from BaiduMap, and TestServer.texts flattens a
 * row's text views into one "|"-joined string for comparison. Station points are written in WGS-84
 * and converted by baidu before use, so they compare directly with the map's own positions.
 * Screens are chained by building each next activity from the intent the previous one started.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.miriria.TestServer;
import com.miriria.adapter.TimeLineAdapter;
import com.miriria.mode.BusByStationData;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.miriria.TestServer.texts;
import static com.miriria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bus and traffic jobs through their screens against the server replacement (bus.json). */
@RunWith(RobolectricTestRunner.class)
public class BusTrafficTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/** A station's WGS-84 point (bus.json) as the map and the fixes have it (BD-09). */
	private static LatLng baidu(double latitude, double longitude) {
		return new CoordinateConverter().coord(new LatLng(latitude, longitude))
				.from(CoordinateConverter.CoordType.GPS).convert();
	}

	/** A fix at this point in 衢州市 (the city the location stand-in reports with it). */
	private static void locate(LatLng point) {
		TestServer.locate(point.latitude, point.longitude, null);
	}

	private static boolean near(LatLng a, LatLng b) {
		// Points less than one metre apart count as equal, which absorbs floating-point
		// differences between separately converted points.
		return DistanceUtil.getDistance(a, b) < 1;
	}

	/**
	 * TreeSet ignores order and duplicates, so the result can be compared with Set.of. Markers
	 * without a title are skipped, so only titled stop markers count.
	 */
	private static Set<String> stops(BaiduMap map) {
		Set<String> titles = new TreeSet<>();
		for (Marker marker : map.getMarkers()) {
			if (marker.getTitle() != null) {
				titles.add(marker.getTitle());
			}
		}
		return titles;
	}

	private static String lineRow(Adapter adapter, int position, View parent) {
		// getView needs a ViewGroup parent, and the null convertView forces a fresh row. The five
		// ids give line, start, end, waiting count and state, in that order.
		return texts(adapter.getView(position, null, (android.view.ViewGroup) parent), R.id.layout_busLine,
				R.id.layout_start, R.id.layout_end, R.id.layout_waitingtime, R.id.layout_busState);
	}

	/** LocationDetaileActivity as TrafficBusActivity's marker tap starts it. */
	private static LocationDetaileActivity linesAt(String station) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDetaileActivity.class)
				.putExtra("Station", station);
		return Robolectric.buildActivity(LocationDetaileActivity.class, intent).setup().get();
	}

	private static BusByStationData line1At(String stop, String zdbh) {
		BusByStationData data = new BusByStationData();
		data.busRoute = "1";
		data.busXlbh = "0101";
		data.routeDirection = "上行";
		data.beginStation = "衢州火车站";
		data.endStation = "衢州学院";
		data.busstopName = stop;
		data.zdbh = zdbh;
		data.count = "0";
		return data;
	}

	@Test
	public void trafficMapCentresOnTheFirstFixAndTheLocateButtonOnTheLatest() throws Exception {
		// Two different points: the first fix must centre the map, and the later fix must only
		// move it when the locate button is pressed.
		LatLng first = baidu(28.9690, 118.8752);
		LatLng later = baidu(28.9612, 118.8921);
		locate(first);
		TrafficMapActivity activity = Robolectric.buildActivity(TrafficMapActivity.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.trafficmap_bmapView)).getMap();
		assertTrue(map.isTrafficEnabled());
		assertTrue(waitFor(() -> near(map.getMapStatus().target, first)));

		locate(later);
		// Idling delivers the second fix. The centre still on the first point shows that only the
		// first fix recentres the map by itself.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(near(map.getMapStatus().target, first));
		activity.findViewById(R.id.trafficmap_myLocation).performClick();
		assertTrue(waitFor(() -> near(map.getMapStatus().target, later)));
		// After the button there is exactly one marker, placed at the latest fix.
		assertEquals(1, map.getMarkers().size());
		assertTrue(near(map.getMarkers().get(0).getPosition(), later));
	}

	@Test
	public void locateButtonsDoNothingBeforeTheFirstFix() throws Exception {
		TrafficMapActivity traffic = Robolectric.buildActivity(TrafficMapActivity.class).setup().get();
		// No fix is injected in this test, so neither locate button has anything to centre on and
		// both maps stay without markers.
		traffic.findViewById(R.id.trafficmap_myLocation).performClick();
		assertTrue(((MapView) traffic.findViewById(R.id.trafficmap_bmapView)).getMap().getMarkers().isEmpty());
		TrafficBusActivity bus = Robolectric.buildActivity(TrafficBusActivity.class).setup().get();
		bus.findViewById(R.id.myLocation).performClick();
		assertTrue(((MapView) bus.findViewById(R.id.bus1_bmapView)).getMap().getMarkers().isEmpty());
	}

	@Test
	public void stopsNearMeThenNearTheMapCentreAndATapOpensTheStop() throws Exception {
		locate(baidu(28.9690, 118.8752));
		TrafficBusActivity activity = Robolectric.buildActivity(TrafficBusActivity.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.bus1_bmapView)).getMap();
		// Set equality also proves that no stop beyond the two near the fix is shown.
		assertTrue(waitFor(() -> stops(map).equals(Set.of("府山公园", "水亭门"))));

		map.setMapStatus(MapStatusUpdateFactory.newLatLng(baidu(28.9612, 118.8921)));
		// The search around the device may still answer after the pan's: the centre's stop must come.
		assertTrue(waitFor(() -> stops(map).contains("衢州火车站")));
		// The loop keeps the last marker with the wanted title. If none matches, station stays
		// null and the getPosition call below throws.
		Marker station = null;
		for (Marker marker : map.getMarkers()) {
			station = "衢州火车站".equals(marker.getTitle()) ? marker : station;
		}
		assertTrue(near(station.getPosition(), baidu(28.9612, 118.8921)));
		// Tapping a stop marker starts the lines screen with the stop's title as the "Station"
		// extra, the same intent that linesAt builds.
		map.performMarkerClick(station);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationDetaileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("衢州火车站", next.getStringExtra("Station"));
	}

	@Test
	public void linesAtAStopWithTheirNextBusAndATapOpensTheLine() throws Exception {
		LocationDetaileActivity activity = linesAt("府山公园");
		ListView list = activity.findViewById(R.id.deatile_listView1);
		// Four line directions serve this stop. A row whose state carries no count leaves the
		// waiting-count field empty, as in the second and third rows.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
		assertEquals("1路|衢州火车站|衢州学院|2|站后到达", lineRow(list.getAdapter(), 0, list));
		assertEquals("1路|衢州学院|衢州火车站||等待发车", lineRow(list.getAdapter(), 1, list));
		assertEquals("3路|西区行政中心|衢州火车站||即将到站", lineRow(list.getAdapter(), 2, list));
		assertEquals("3路|衢州火车站|西区行政中心|1|站后到达", lineRow(list.getAdapter(), 3, list));

		list.performItemClick(null, 2, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusActivity.class.getName(), next.getComponent().getClassName());
		BusByStationData line = (BusByStationData) next.getSerializableExtra("listChild");
		assertEquals("0301|上行|3|府山公园", line.busXlbh + "|" + line.routeDirection + "|" + line.zdbh + "|" + line.busstopName);
		assertEquals("06:30:00", next.getStringExtra("beginTime"));
	}

	@Test
	public void aStopNoLineServesShowsNoData() throws Exception {
		LocationDetaileActivity activity = linesAt("东港路口");
		View empty = activity.findViewById(R.id.layoutEmpty);
		// A stop that no line serves ends in the visible layoutEmpty view with the no-data
		// message.
		assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE));
		assertEquals("没有数据！", texts(empty, R.id.head_history_text));
	}

	@Test
	public void aRetryAfterAFailedLoadTakesTheFailureAwayAndShowsTheLines() throws Exception {
		Runnable online = TestServer.offline();
		LocationDetaileActivity activity = linesAt("水亭门");
		View empty = activity.findViewById(R.id.layoutEmpty);
		// Read without waiting: the failure message is already set when setup returns with the
		// server offline.
		assertEquals("请检查网络连接", texts(empty, R.id.head_history_text));

		online.run();
		empty.performClick();
		ListView list = activity.findViewById(R.id.deatile_listView1);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void realTimeBusOnALineForTheChosenStop() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusActivity.class)
				.putExtra("listChild", line1At("水亭门", "5")).putExtra("beginTime", "06:00:00").putExtra("endTime", "21:30:00");
		ActivityController<BusActivity> controller = Robolectric.buildActivity(BusActivity.class, intent).setup();
		BusActivity activity = controller.get();
		GridView grid = activity.findViewById(R.id.gridview);
		TextView stationnum = activity.findViewById(R.id.bus_stationnum);
		assertEquals("1路|06:00 — 21:30|水亭门", texts(activity.getWindow().getDecorView(), R.id.title_text,
				R.id.bus_beginandendTime, R.id.bus_waitingstation));
		// Six stops fill the grid. Bus icons in cells 1 and 3 mark where buses are between or at
		// stops.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6));
		assertEquals("即将到站", stationnum.getText().toString());
		View second = grid.getAdapter().getView(1, null, grid);
		assertEquals(View.VISIBLE, second.findViewById(R.id.bus_icon_1).getVisibility());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.bus_icon_2).getVisibility());

		// Tapping cell 2 chooses that stop, which updates the waiting-stop name and the arrival
		// text.
		grid.performItemClick(null, 2, 2);
		assertTrue(waitFor(() -> stationnum.getText().toString().equals("1站后到达本站")));
		assertEquals("新桥街", ((TextView) activity.findViewById(R.id.bus_waitingstation)).getText().toString());
		// Clearing the text before each step makes the following wait prove a fresh update rather
		// than finding the old text.
		stationnum.setText("");
		activity.findViewById(R.id.title_btn_right).performClick();
		assertTrue(waitFor(() -> stationnum.getText().toString().equals("1站后到达本站")));
		// Back from the stop's lines: still the chosen stop.
		stationnum.setText("");
		// Pausing and resuming stands for coming back from another screen: the refresh must still
		// be for the chosen stop.
		controller.pause().resume();
		assertTrue(waitFor(() -> stationnum.length() > 0));
		assertEquals("1站后到达本站", stationnum.getText().toString());

		TimeLineAdapter timeline = (TimeLineAdapter) grid.getAdapter();
		// Refreshing with an empty list empties the adapter, so a line with no stops shows no
		// cells.
		timeline.refreshData(new ArrayList<>(), null, 0, "新桥街");
		assertEquals(0, timeline.getCount());
	}

	@Test
	public void nearbyStopsListOpensALineAndTheMapOpensStopsNearMe() throws Exception {
		locate(baidu(28.9612, 118.8921));
		TrafficActivity activity = Robolectric.buildActivity(TrafficActivity.class).setup().get();
		ExpandableListView list = activity.findViewById(R.id.traffic_busline_list);
		// One stop lies near this fix. Clicking its group expands it and loads the lines at the
		// stop as children.
		assertTrue(waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1));
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("衢州火车站", texts(group, R.id.busLineList_Name));
		list.performItemClick(group, 0, 0);
		assertTrue(waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2));
		View child = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("1路|衢州火车站|衢州学院", texts(child, R.id.layout_busLine, R.id.layout_start, R.id.layout_end));
		assertEquals("3路|即将到站", texts(list.getExpandableListAdapter().getChildView(0, 1, true, null, list),
				R.id.layout_busLine, R.id.layout_busState));

		list.performItemClick(child, 1, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0101", ((BusByStationData) next.getSerializableExtra("listChild")).busXlbh);
		((MapView) activity.findViewById(R.id.bmapView)).getMap().performMapClick(baidu(28.9612, 118.8921));
		assertEquals(TrafficBusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lineSearchListsTheLinesAndARowOpensItsRealTimeBus() throws Exception {
		TrafficSearchActivity activity = Robolectric.buildActivity(TrafficSearchActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.trafficsearch_edit)).setText(" 3路 ");
		activity.findViewById(R.id.trafficsearch_btn).performClick();
		ListView list = activity.findViewById(R.id.trafficsearch_listView);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(lineRow(list.getAdapter(), 1, list).startsWith("3路|衢州火车站|西区行政中心"));

		// Position 1 is the second direction. The bus screen built from it titles the line and
		// uses the first stop as the waiting stop.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		BusActivity bus = Robolectric.buildActivity(BusActivity.class, next).setup().get();
		GridView grid = bus.findViewById(R.id.gridview);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6));
		assertEquals("3路|衢州火车站|西区行政中心", texts(bus.getWindow().getDecorView(), R.id.title_text,
				R.id.bus_waitingstation, R.id.bus_end));
	}

	@Test
	public void busesApproachingAStopAreListedNearestFirst() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreBusLocationActivity.class)
				.putExtra("Line", "1").putExtra("Begin", "衢州火车站").putExtra("End", "衢州学院").putExtra("Station", "水亭门");
		MoreBusLocationActivity activity = Robolectric.buildActivity(MoreBusLocationActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.morebus_listView1);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(2, list.getAdapter().getCount());
		int[] ids = {R.id.morebus_position, R.id.morebus_state, R.id.morebus_station, R.id.morebus_time,
				R.id.morebus_licensePlate, R.id.morebus_trafficJam};
		// Rows are ordered by their position field, 1 then 2, so the nearer bus comes first with
		// its distance or state, last stop passed, time, plate and traffic.
		assertEquals("1|即将到达|已过府山公园|约1分钟|浙H·B1035|缓行", texts(list.getAdapter().getView(0, null, list), ids));
		assertEquals("2|1.5Km|已过荷花一路口|约9分钟|浙H·B1021|畅通", texts(list.getAdapter().getView(1, null, list), ids));
		assertEquals("水亭门", texts(activity.getWindow().getDecorView(), R.id.morebus_top_station));
	}
}
