/*
 * Checks the car-park finder: the map with its info window, the hand-off to a map app, and the
 * result list opened from it. The map test locates through TestServer, waits for the info window,
 * taps a marker, installs a package so that navigation goes to that app, and then builds the list
 * activity from the Intent the map screen started. The list test sets the static
 * FindCarPortActivity1.carPorts itself, so that the list must search around the position given in
 * its Intent.
 */
package com.miriria.carport;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.miriria.TestServer;
import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Car parks: on the map with the info window and the hand-off to a map app, and as a list. */
@RunWith(RobolectricTestRunner.class)
public class FindCarPortActivity1Test {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * Collapses every run of whitespace to one space and trims, so a row reads as "空车位 58" however
	 * the layout spaces it.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString().replaceAll("\\s+", " ").trim();
	}

	/** Each row as "name distance free-spaces". */
	private static List<String> rows(FindCarPortResultActivity1 screen) {
		ListView list = screen.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		// A null adapter yields an empty list rather than an exception, so waitFor can poll rows()
		// before the list has been filled.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.item_carport_name) + " " + text(row, R.id.item_carport_distance) + " "
					+ text(row, R.id.item_carport_num));
		}
		return rows;
	}

	@Test
	public void carParksAroundTheFixWithInfoWindowNavigationAndList() throws Exception {
		TestServer.locate(28.9690, 118.8785, "衢州市柯城区新桥街98号");
		FindCarPortActivity1 activity = Robolectric.buildActivity(FindCarPortActivity1.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.findcarport_bmapView)).getMap();

		// The info window is the sign that the search answer has been drawn.
		assertTrue(TestServer.waitFor(() -> map.getShownInfoWindow() != null));
		assertEquals("衢州市柯城区新桥街98号", text(activity.getWindow().getDecorView(), R.id.findcarport_currentlocationTv));
		// Five markers are expected here, while the list built at 249 expects four rows.
		assertEquals(5, map.getMarkers().size());
		View window = map.getShownInfoWindow().getView();
		assertEquals("58", text(window, R.id.freenumTv));
		assertEquals("新桥街公共停车场", text(window, R.id.markeinfo_name));
		assertEquals("486m", text(window, R.id.markeinfo_distance));

		Marker last = map.getMarkers().get(4);
		map.performMarkerClick(last);
		assertTrue(TestServer.waitFor(() -> map.getShownInfoWindow() != null
				&& text(map.getShownInfoWindow().getView(), R.id.markeinfo_name).equals("水亭街地下停车场")));
		window = map.getShownInfoWindow().getView();
		assertEquals("0", text(window, R.id.freenumTv));
		assertEquals("832m", text(window, R.id.markeinfo_distance));

		// Installs a package with that name in the shadow PackageManager, so the navigation tap
		// finds the app and addresses its Intent to it.
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		shadowOf(activity.getPackageManager()).installPackage(baiduMap);
		window.findViewById(R.id.toPlaceImg).performClick();
		Intent navigation = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navigation.getPackage());
		// The origin shows 28.969 because a double of 28.9690 prints without the trailing zero.
		// The destination is the tapped car park's coordinates, and only the prefix is checked.
		assertTrue(navigation.getDataString(), navigation.getDataString().startsWith(
				"bdapp://map/direction?origin=28.969,118.8785&destination=28.9672,118.8702&mode=driving"));

		// The list is built from the Intent the map screen actually started, so its extras reach
		// FindCarPortResultActivity1 unchanged.
		activity.findViewById(R.id.findcarportImg).performClick();
		Intent toList = shadowOf(activity).getNextStartedActivity();
		FindCarPortResultActivity1 list = Robolectric.buildActivity(FindCarPortResultActivity1.class, toList).setup().get();
		assertEquals("衢州市柯城区新桥街98号", text(list.getWindow().getDecorView(), R.id.findcarport_currentlocationTv));
		assertEquals(List.of("新桥街公共停车场 486m 空车位 58", "府山公园停车场 633m 空车位 36",
				"市人民医院停车场 652m 空车位 4", "水亭街地下停车场 832m 空车位 0"), rows(list));
	}

	@Test
	public void listWithoutAMapResultOrWithAnEmptyOneSearchesAroundThePositionItIsGiven() throws Exception {
		// The static field is shared with the map screen; it is cleared here so the list cannot
		// reuse results left behind by an earlier test.
		FindCarPortActivity1.carPorts = null;
		Intent intent = new Intent().putExtra("longitude", 118.874245).putExtra("latitude", 28.970237)
				.putExtra("addr", "衢州市柯城区府山街道");
		FindCarPortResultActivity1 list = Robolectric.buildActivity(FindCarPortResultActivity1.class, intent).setup().get();

		assertTrue(TestServer.waitFor(() -> !rows(list).isEmpty()));
		// The distances are measured from the Intent's coordinates, not from the TestServer fix,
		// so the order differs from the map test.
		assertEquals(List.of("府山公园停车场 201m 空车位 36", "水亭街地下停车场 519m 空车位 0",
				"市人民医院停车场 720m 空车位 4", "新桥街公共停车场 881m 空车位 58"), rows(list));

		// An empty list must also trigger the list's own search, the same as null.
		FindCarPortActivity1.carPorts = new ArrayList<>();
		FindCarPortResultActivity1 again = Robolectric.buildActivity(FindCarPortResultActivity1.class, intent).setup().get();
		assertTrue(TestServer.waitFor(() -> rows(again).size() == 4));
	}
}
