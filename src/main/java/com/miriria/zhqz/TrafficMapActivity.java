/*
 * Shows a live traffic map centred on the device. init turns on the traffic layer and starts a
 * LocationClient that asks for high-accuracy fixes in bd09ll every 30000 ms, with the address
 * included. Each fix is stored in currentLocationLatLng. The first fix places the own-location
 * marker and centres the map, and the locate button repeats that on demand. The map view is driven
 * through the activity's resume, pause and destroy callbacks.
 */
package com.miriria.zhqz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.miriria.base.BaseActivity;

public class TrafficMapActivity extends BaseActivity implements View.OnClickListener {
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * The client and listener are kept as fields so that onDestroy can unregister the same
	 * listener instance before stopping the client.
	 */
	private LocationClient locationClient;
	private BDLocationListener locationListener;
	/**
	 * Raw coordinates of the latest fix, also combined into currentLocationLatLng.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Null until the first fix arrives.
	 */
	private LatLng currentLocationLatLng;

	private Button mLoc;
	private Marker myLocMarker;
	/**
	 * One icon shared by every own-location marker in this screen, recycled in onDestroy.
	 */
	BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.traffic_location_bg);
	private boolean isFirstLoc = true;
	protected Projection mProjection;
	protected LatLng screenCenterLatLng;
	protected float targetZoom = 0.0f;
	public float direction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trafficmap);
		setTranslucentStatus();
		initView();
		init();
	}

	/**
	 * initView must run first, because mMapView is read here.
	 */
	private void init() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);		
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		// 开启交通图
		mBaiduMap.setTrafficEnabled(true);

		locationClient = new LocationClient(getApplicationContext());
		locationListener = new MyLocationListener();
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// The fixes are requested in bd09ll, so they are handed to markers and the map camera
		// without any conversion.
		option.setCoorType("bd09ll");
		// A scan span of 30000 ms asks for a new fix every 30 seconds until stop is called.
		option.setScanSpan(30000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		// The requested zoom of 15 matches the first value given to setMaxAndMinZoomLevel below.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.animateMapStatus(u);
		locationClient.setLocOption(option);
		locationClient.start();
		mBaiduMap.setMaxAndMinZoomLevel(15, 23);
	}

	private void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("实时路况");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		mLoc = (Button) findViewById(R.id.trafficmap_myLocation);
		mLoc.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.trafficmap_bmapView);
		mBaiduMap = mMapView.getMap();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.trafficmap_myLocation:
			// currentLocationLatLng is only set once a fix has arrived; before that the button does
			// nothing. newLatLng moves just the centre, so the current zoom is kept.
			if (currentLocationLatLng == null) {
				break;
			}
			setMyLocation(currentLocationLatLng);
			// setMapStatus jumps straight to the point, while the bus screen animates.
			MapStatusUpdate msu= MapStatusUpdateFactory.newLatLng(currentLocationLatLng);
			mBaiduMap.setMapStatus(msu);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCurrentMarker != null) {
			mCurrentMarker.recycle();
		}
		mMapView.onDestroy();
		// The listener is unregistered before stop, so no callback reaches an activity whose map
		// view has already been destroyed.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
	}

	/**
	 * Removes the previous marker first, so at most one own-location pin exists. The pin's bottom
	 * centre sits on the point.
	 */
	public void setMyLocation(LatLng latlng) {
		if (myLocMarker != null) {
			myLocMarker.remove();
			mBaiduMap.hideInfoWindow();
		}
		MarkerOptions myMarker = new MarkerOptions().position(latlng)
				.icon(mCurrentMarker).perspective(false).anchor(0.5f, 1.0f)
				.zIndex(7);
		myLocMarker = (Marker) mBaiduMap.addOverlay(myMarker);
	}

	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, and the previous coordinates stay in place.
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				currentLocationLatLng = new LatLng(latitude, longitude);// 定位点
				// Only the first fix recentres the map; later ones only update
				// currentLocationLatLng for the locate button.
				if (isFirstLoc) {
					isFirstLoc = false;
					setMyLocation(currentLocationLatLng);
					
					MapStatusUpdate msu= MapStatusUpdateFactory.newLatLng(currentLocationLatLng);
					mBaiduMap.setMapStatus(msu);
				}
			}
		}
	}
}
