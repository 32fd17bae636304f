/*
 * Shows bus stations around either the device's location or the point the map has been dragged to,
 * and opens a detail screen when a station marker is tapped. Location fixes arrive through
 * LocationListener and are kept in latlng; the first fix and the locate button centre the map
 * there and request stations with type 0. When a map move finishes, updateMapState requests
 * stations with type 1 around the new centre. Both paths convert the map's coordinates with
 * bd09_To_Gps84 before posting, and stationHandler draws the returned stations after converting
 * their coordinates back with GpsToBaidu.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.miriria.base.BaseActivity;
import com.miriria.mode.FindBusStationInfo;
import com.miriria.mode.FindBusStationResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.BDLocationClient;
import com.miriria.util.Gps;
import com.miriria.util.PositionUtil;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class TrafficBusActivity extends BaseActivity implements
		View.OnClickListener {
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private BDLocationClient mLocationClient;
	private Button mLoc;
	/**
	 * Last device fix in map coordinates. It stays null until the first fix, and the locate button
	 * checks for that.
	 */
	private LatLng latlng;
	/**
	 * Map centre after the most recent finished map move; the handler draws type-1 results around
	 * it.
	 */
	private LatLng finishLatlng;
	private Marker myLocMarker;
	/**
	 * One icon shared by every own-location marker drawn in this screen; onDestroy recycles it.
	 */
	BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.traffic_location_bg);

	private ProgressDialogBar progressBar;
	private Marker myBusMarker;
	/**
	 * Cleared on the first fix, so only that fix moves the camera and requests stations; later
	 * fixes only refresh latlng.
	 */
	boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_1);
		setTranslucentStatus();
		progressBar = ProgressDialogBar.createDialog(this);
		// The listener checks mMapView for null, so a fix that arrives after onDestroy has cleared
		// it is ignored.
		mLocationClient = new BDLocationClient(getApplicationContext());
		mLocationClient.setOnLocationListener(new LocationListener());
		initView();
		initMapView();
	}

	public void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("公交车");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		mLoc = (Button) findViewById(R.id.myLocation);
		mLoc.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bus1_bmapView);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Every tap on a marker goes to myMarkerClickListener, which tells station markers apart
		// from the own-location marker.
		mBaiduMap.setOnMarkerClickListener(new myMarkerClickListener());
	}
	
	public void initMapView() {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Only the finish callback acts, so a drag produces one station request rather
				// than one per intermediate frame.
				updateMapState(mapStatus);
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
	};
	
	private void updateMapState(MapStatus ms) {
		// clear drops every overlay, old station markers included, so each map move shows only the
		// stations from the newest response.
		mBaiduMap.clear();
		finishLatlng = ms.target;
		// The own-location pin is redrawn at the new map centre, not at the device fix.
		setMyLocation(finishLatlng);
		Gps gps = new PositionUtil().bd09_To_Gps84(finishLatlng.latitude, finishLatlng.longitude);
		postGetBusStation(1, gps.getWgLat(), gps.getWgLon());
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.myLocation:
			// latlng is only set once a fix has arrived; before that the button does nothing.
			if (latlng == null) {
				break;
			}
			mBaiduMap.clear();
			setMyLocation(latlng);
			// Zoom level 16 is the same one the first fix uses in LocationListener.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, 16);
			mBaiduMap.animateMapStatus(u);
			Gps gps = new PositionUtil().bd09_To_Gps84(latlng.latitude, latlng.longitude);
			// Type 0 makes the handler treat this response as belonging to the device fix.
			postGetBusStation(0, gps.getWgLat(), gps.getWgLon());
			break;
		default:
			break;
		}
	}

	private void postGetBusStation(int type, double lat, double lng) {
		String url = HttpUrl.BaseUrl + "findBusStation";
		RequestAsyncTask postTask = new RequestAsyncTask(TrafficBusActivity.this, stationHandler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
		nameValuePair.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
		// The radius is fixed at 500 and sent under the key "raidus", the name the request uses as
		// it stands.
		nameValuePair.add(new BasicNameValuePair("raidus", String.valueOf(500)));
		// Milliseconds since the epoch, taken at the moment the request is built.
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(new Date().getTime())));
		// The type given here is the value the handler later compares through msg.arg1: 0 for
		// device-fix requests and 1 for map-move requests.
		postTask.startAsyncTask(type, nameValuePair, new FindBusStationResponse());
	}

	/**
	 * Created in a field initializer while the activity is being constructed, so it handles
	 * messages on that thread's looper. msg.what 0 draws markers, 1 shows the server's message,
	 * and 2 only hides the progress dialog.
	 */
	private Handler stationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast happens before the switch, so every case receives the same response object,
			// although case 2 does not use it.
			FindBusStationResponse response = (FindBusStationResponse) msg.obj;
			switch (msg.what) {
			case 0:
				setProgressBar(false);
				// A null or empty station list leaves the map with only the own-location pin.
				if (response.data != null && response.data.size() > 0) {
					if (msg.arg1 == 0) {
						generateMarker(latlng, response.data);
					} else {
						generateMarker(finishLatlng, response.data);
					}
				}
				break;
			case 1:
				Toast.makeText(TrafficBusActivity.this, response.message, Toast.LENGTH_SHORT).show();
				setProgressBar(false);
				break;
			case 2:
				setProgressBar(false);
				break;
			}
		}
	};

	/**
	 * Does nothing when the dialog was never created.
	 */
	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}
		}
	}

	/**
	 * Removing the previous marker first keeps at most one own-location pin on the map. Anchor
	 * (0.5, 1.0) puts the icon's bottom centre on the point, and zIndex 7 draws it under the
	 * station markers at 9.
	 */
	public void setMyLocation(LatLng latlng) {
		if (myLocMarker != null) {
			myLocMarker.remove();
			mBaiduMap.hideInfoWindow();
		}
		MarkerOptions myMarker = new MarkerOptions().position(latlng)
				.icon(mCurrentMarker).perspective(false).anchor(0.5f, 1.0f).zIndex(7);
		myLocMarker = (Marker) mBaiduMap.addOverlay(myMarker);
	}

	/**
	 * Each station gets a marker made from an inflated custom_marker view labelled with
	 * busstopName and turned into a bitmap. The station's text latitude and longitude are parsed
	 * and passed through GpsToBaidu before placing. myBusMarker ends up pointing at the last
	 * marker added.
	 */
	public void generateMarker(LatLng latlng, ArrayList<FindBusStationInfo> data) {
		for(int i = 0; i < data.size(); i++) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_marker, null);
			TextView tv_bike_price = (TextView) view.findViewById(R.id.tv_bike_price);
			tv_bike_price.setBackgroundResource(R.drawable.traffic_fujinzhandian_bg_s1);
			tv_bike_price.setText(data.get(i).busstopName);
			BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
			// Double.parseDouble throws on a null or non-numeric coordinate string, which stops
			// the loop at that station.
			LatLng busLatlng = new LatLng(Double.parseDouble(data.get(i).latitude), Double.parseDouble(data.get(i).longitude));
			OverlayOptions oo =  new MarkerOptions().anchor(0.5f, 1.0f).position(MyApplication.getInstance().GpsToBaidu(busLatlng)).icon(markerIcon).zIndex(9)
					.draggable(true).title(data.get(i).busstopName);
			if(oo != null) {
				myBusMarker = (Marker) mBaiduMap.addOverlay(oo);
			}
		}
	}
	
	/**
	 * 将View转换成Bitmap
	 * @param addViewContent : View
	 */
	private Bitmap getViewBitmap(View addViewContent) {

		addViewContent.setDrawingCacheEnabled(true);

		// The view was inflated without a parent, so it is measured UNSPECIFIED in both directions
		// to get its natural wrap size.
		addViewContent.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// Layout at the measured size gives the view real bounds; without it the drawing cache
		// would have no size.
		addViewContent.layout(0, 0,
				addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());

		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		return Bitmap.createBitmap(cacheBitmap);
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The field initializer always assigns the icon, so this check only guards against that
		// assignment changing.
		if (mCurrentMarker != null) {
			mCurrentMarker.recycle();
		}
		mLocationClient.stopLocation();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the map view makes later location callbacks return early through the check in
		// LocationListener.
		mMapView = null;
		super.onDestroy();
	}

	public class LocationListener implements
			BDLocationClient.OnLocationListener {
		@Override
		public void OnUpdateLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				return;
			}
			String mCity = location.getCity();
			// A fix is used as is only when its reported city equals this literal. Any other city,
			// or a null city, puts latlng at the fixed coordinate below.
			if ("衢州市".equals(mCity)) {
				latlng = new LatLng(location.getLatitude(), location.getLongitude());
			} else {
				latlng = new LatLng(28.975718, 118.865666);
			}
			if (isFirstLoc) {
				isFirstLoc = false;
				setMyLocation(latlng);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, 16);
				mBaiduMap.animateMapStatus(u);
				Gps gps = new PositionUtil().bd09_To_Gps84(latlng.latitude, latlng.longitude);
				postGetBusStation(0, gps.getWgLat(), gps.getWgLon());
			}
		}
	}
	
	/**
	 * Markers other than the own-location pin open LocationDetaileActivity with their title.
	 * Returning false leaves the map's default marker-click handling in place.
	 */
	private class myMarkerClickListener implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			if (myLocMarker != marker) {
				Intent intent = new Intent();
				intent.setClass(TrafficBusActivity.this, LocationDetaileActivity.class);
				intent.putExtra("Station", marker.getTitle());
				startActivity(intent);
			
			}
			return false;
		}

	}

}
