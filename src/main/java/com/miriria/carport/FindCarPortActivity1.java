/*
 * Shows a map that finds the user's position, searches for parking lots near it through a
 * geosearch HTTP query and puts a marker on each result. Location fixes (MyLocationListener),
 * finished map pans and the locate button all lead to getNearByData. That runs a MyAsyncTask off
 * the main thread, and its parsed list comes back to myHandler, which stores it in the static
 * carPorts and calls addMarker. addMarker and marker clicks then ask for one lot's detail through
 * RequestAsyncTask; the reply reaches handler, which opens an info window at markerPosition.
 * latitude, longitude, lastLocationLatLng, markerPosition and carPorts are shared by these paths,
 * so each reader sees whatever the latest fix, pan, search or click left there.
 */
package com.miriria.carport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.miriria.base.BaseActivity;
import com.miriria.net.HttpRequest;
import com.miriria.net.RequestAsyncTask;
import com.miriria.zhqz.R;
import com.miriria.zhqz.lbs.LbsSearchUtil;
import com.miriria.zhqz.lbs.MarkerDetailResponse;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.net.HttpUrl;

/**
 * 查找车位首页
 */
@SuppressLint({ "ShowToast", "HandlerLeak", "InflateParams" }) 
public class FindCarPortActivity1 extends BaseActivity implements
		View.OnClickListener {
	private TextView locationTv;
	private Button locationImg;
	private ImageView backImg;
	private ImageView findCarPortImg;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// latitude and longitude are set by each location fix and overwritten by each finished pan;
	// the search button passes them to the result screen.
	private double latitude;
	private double longitude;
	// 定位相关
	private LocationClient locationClient;
	private BDLocationListener locationListener;
	private Marker myLocMarker;
	BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.traffic_location_bg);
	// Stays true until the first fix is handled; after that only pans and the locate button start
	// searches.
	private boolean isFirstLoc = true;
	private InfoWindow mInfoWindow;

	private MyOnMarkerClickListener myOnMarkerClickListener = new MyOnMarkerClickListener();

	// Cleared once any detail request is sent; from then on a marker click hides the open info
	// window first.
	private boolean isFirstMarker = true;

	private String addrStr;
	public float direction;
	// Null until the first fix arrives; the pan handler and the locate button do nothing while it
	// is null.
	private LatLng currentLocationLatLng;

	// Last map centre, set by finished pans and by the first fix; popupInfo reads it.
	private LatLng lastLocationLatLng = null;

	private int locType;

	private LatLng showLatLng;
	// Public and static, so it is shared by all instances and can be read from other classes; it
	// is replaced whole, only in myHandler.
	public static ArrayList<CarPortInfo> carPorts;
	// Markers from the last addMarker call, kept so the next call can remove them before drawing
	// new ones.
	private ArrayList<Marker> markerArrayList;
	private float radius;
	// Position of the marker whose detail was last requested; showInfoWindow anchors the window
	// there and navigation uses it as the destination.
	private LatLng markerPosition;

	protected Projection mProjection;
	protected LatLng screenCenterLatLng;
	protected float targetZoom = 0;
	private Point markerScreenPoint;

	// Message code for a search whose total is zero; it differs from codes 1, 2 and 10, which
	// myHandler also handles.
	public static final int HAVE_NODATA = 55;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findcarport);
		setTranslucentStatus();
		// initView must run before init, because init reads mMapView and the views it finds.
		initView();
		init();
	}

	private void init() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new MyLocationListener();
		locationClient.registerLocationListener(locationListener); // 注册监听函数
		// 定位相关
		LocationClientOption locOption = new LocationClientOption();
		locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置高精度定位模式
		locOption.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		locOption.setScanSpan(30000);// 设置发起定位请求的间隔时间为30000ms
		locOption.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		locOption.setNeedDeviceDirect(false); // 不需要返回手机机头的方向

		// Zooms before any fix arrives so the map opens close in; the limits set below keep every
		// later zoom between 15 and 23, so the 16 used by the locate button is allowed.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17f);
		mBaiduMap.animateMapStatus(u);

		locationClient.setLocOption(locOption);
		// From here fixes reach MyLocationListener, repeating at the 30-second span set above.
		locationClient.start();
		mBaiduMap.setMaxAndMinZoomLevel(15, 23);
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				mProjection = mBaiduMap.getProjection();
			}
		});
		mBaiduMap.setOnMarkerClickListener(myOnMarkerClickListener);
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				// Hides the info window as soon as a pan or zoom starts, so it is not left at the
				// old spot.
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				LatLng finishLatLng = mapStatus.target;
				// Moves the position marker to the new centre after every finished change, zooms
				// included.
				setMyLocation(finishLatLng);
				// Before the first fix, pans only move the marker: the coordinates are not stored
				// and no search runs.
				if (finishLatLng != null && currentLocationLatLng != null) {
					longitude = finishLatLng.longitude;
					latitude = finishLatLng.latitude;
					lastLocationLatLng = finishLatLng;
					// Exact comparison: when the settled centre equals the fix, nothing is
					// re-centred or searched.
					if (finishLatLng.latitude != currentLocationLatLng.latitude
							|| finishLatLng.longitude != currentLocationLatLng.longitude) {
						MapStatusUpdate msu = MapStatusUpdateFactory
								.newLatLng(finishLatLng);
						mBaiduMap.setMapStatus(msu);
						if (DistanceUtil.getDistance(finishLatLng,
								currentLocationLatLng) > 0)
							getNearByData(finishLatLng, "停车场");
					}
				}
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}
		});
	}

	private void initView() {
		locationImg = (Button) findViewById(R.id.myLocation_findcarport);
		backImg = (ImageView) findViewById(R.id.backImg);
		findCarPortImg = (ImageView) findViewById(R.id.findcarportImg);
		locationTv = (TextView) findViewById(R.id.findcarport_currentlocationTv);
		mMapView = (MapView) findViewById(R.id.findcarport_bmapView);
		mBaiduMap = mMapView.getMap();
		backImg.setOnClickListener(this);
		locationImg.setOnClickListener(this);
		findCarPortImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.findcarportImg:
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			// These are the last pan centre or fix; addrStr stays null until the first fix has an
			// address.
			bundle.putDouble("longitude", longitude);
			bundle.putDouble("latitude", latitude);
			bundle.putString("addr", addrStr);
			intent.putExtras(bundle);
			intent.setClass(this, FindCarPortResultActivity1.class);
			startActivity(intent);
			// Finishing after the start keeps this screen off the back stack behind the results.
			finish();
			break;
		case R.id.myLocation_findcarport:
			// 尚未定位成功
			if (currentLocationLatLng == null) {
				break;
			}
			// Re-centres on the fix at zoom 16 and searches at once rather than waiting for the
			// pan callback.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					currentLocationLatLng, 16f);
			mBaiduMap.animateMapStatus(u);
			setMyLocation(currentLocationLatLng);
			getNearByData(currentLocationLatLng, "停车场");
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
		// Frees the icon bitmap; the listener is unregistered before the client is stopped so no
		// late fix reaches a destroyed view.
		if (mCurrentMarker != null) {
			mCurrentMarker.recycle();
		}
		mMapView.onDestroy();
		// 离开页面停止定位
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
	}

	/**
	 * 定位监听器
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null fix is ignored entirely, so the previous coordinates stay.
			if (location != null) {
				locType = location.getLocType();
				String mCity = location.getCity();
				// equals on the literal also handles a null city. The device coordinates are used
				// only when the fix's city matches this string; any other city falls back to the
				// fixed coordinate below, so searches centre there.
				if ("衢州市".equals(mCity)) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
				} else {
					latitude = 28.970237;
					longitude = 118.874245;
				}
				// A new LatLng is built on every fix, including the later 30-second ones.
				currentLocationLatLng = new LatLng(latitude, longitude);
				// When the fix has no radius, the radius from an earlier fix is kept.
				if (location.hasRadius()) {// 判断是否有定位精度大小
					radius = location.getRadius();
				}
				// Only the first fix centres the map, fills the address and searches. Later fixes,
				// every 30 s, only refresh currentLocationLatLng and radius.
				if (isFirstLoc) {
					// If a pan has already set lastLocationLatLng, the first fix searches only when
					// it differs from that point.
					if (lastLocationLatLng != null) {
						if (DistanceUtil.getDistance(currentLocationLatLng,
								lastLocationLatLng) > 0) {
							addrStr = location.getAddrStr();
							if (!TextUtils.isEmpty(addrStr)) {
								locationTv.setText("  " + addrStr);
							}
							getNearByData(currentLocationLatLng, "停车场");// 搜索停车场
						}
					} else {
						addrStr = location.getAddrStr();
						if (!TextUtils.isEmpty(addrStr)) {
							locationTv.setText("  " + addrStr);
						}
						getNearByData(currentLocationLatLng, "停车场");
					}
					// Stored, the marker placed and the map centred whether or not a search ran
					// above.
					lastLocationLatLng = currentLocationLatLng;
					isFirstLoc = false;
					setMyLocation(currentLocationLatLng);
					MapStatusUpdate msu = MapStatusUpdateFactory
							.newLatLng(currentLocationLatLng);
					mBaiduMap.setMapStatus(msu);
				}

			}
		}
	}

	// Receives lot detail replies from RequestAsyncTask. msg.arg1 is handed to showInfoWindow as
	// the carPorts index; startAsyncTask gets that index as its first argument.
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			// msg.obj is cast for every code, before the switch chooses the case.
			MarkerDetailResponse response = (MarkerDetailResponse) msg.obj;
			switch (msg.what) {
			case 0:
				MarkerDetailResponse.MarkerDetail markerDetail = response.getData();
				if (markerDetail != null) {
					showInfoWindow(msg.arg1, markerDetail);
				}
				break;
			case 1:
				Toast.makeText(FindCarPortActivity1.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(FindCarPortActivity1.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	// Caches the three text views on the inflated view's tag so they are looked up once per view.
	private class ViewHolder {
		TextView freeNumTv;
		TextView nameTv;
		TextView distanceTv;
	}

	protected void popupInfo(int position, View view,MarkerDetailResponse.MarkerDetail markerDetail) {
		if (view.getTag() == null) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.freeNumTv = (TextView) view.findViewById(R.id.freenumTv);
			viewHolder.nameTv = (TextView) view.findViewById(R.id.markeinfo_name);
			viewHolder.distanceTv = (TextView) view.findViewById(R.id.markeinfo_distance);
			view.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		int freeNum = markerDetail.getAvailable();
		// A negative free count is shown as 0.
		if (freeNum < 0) {
			freeNum = 0;
		}
		viewHolder.freeNumTv.setText(String.valueOf(freeNum));
		String name = markerDetail.getNo();
		if (name != null) {
			viewHolder.nameTv.setText(name);
		}
		LatLng llInfo = new LatLng(lastLocationLatLng.latitude, lastLocationLatLng.longitude);
		// The distance comes from the carPorts entry at position and is rounded half-up with no
		// decimals: 1499 gives "1km", 1500 gives "2km" and 999.6 gives "1000m".
		double dis = carPorts.get(position).getDistance();
		if (dis >= 1000) {
			viewHolder.distanceTv.setText(String.format("%.0f", (dis / 1000.0))
					+ "km");
		} else {
			viewHolder.distanceTv.setText(String.format("%.0f", dis) + "m");
		}
	}

	private void showInfoWindow(int position, MarkerDetailResponse.MarkerDetail markerDetail) {
		// Projects markerPosition to the screen and back to get the window's anchor LatLng.
		markerScreenPoint = mBaiduMap.getProjection().toScreenLocation(
				markerPosition);
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(
				markerScreenPoint);
		View view = LayoutInflater.from(FindCarPortActivity1.this).inflate(
				R.layout.layout_markerinfo, null);
		// The -50 y offset raises the window above the marker's anchor point.
		int offset = -50;
		mInfoWindow = new InfoWindow(view, llInfo, offset);
		if (mInfoWindow != null) {
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
		if (markerDetail != null) {
			popupInfo(position, view, markerDetail);
		}
		view.findViewById(R.id.toPlaceImg).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Navigation goes from the current fix to the marker the window belongs
						// to.
						NaviParaOption para = new NaviParaOption()
								.startPoint(currentLocationLatLng).endPoint(
										markerPosition);
						double la1 = currentLocationLatLng.latitude;
						double lon1 = currentLocationLatLng.longitude;
						double la2 = markerPosition.latitude;
						double lon2 = markerPosition.longitude;
						// The map app's URI is built only when that package is installed;
						// otherwise a toast is shown.
						if (CarPortInfoAdapter.isAvailable(
								FindCarPortActivity1.this, "com.baidu.BaiduMap")) {

							try {
								// 打开百度地图客户端
								Intent intent = Intent
										.getIntent("intent://map/direction?origin="
												+ la1
												+ ","
												+ lon1
												+ "&destination="
												+ la2
												+ ","
												+ lon2
												+ "&mode=driving&region=衢州市&src=yourCompanyName|yourAppName#Intent;"
												+ "scheme=bdapp;package=com.baidu.BaiduMap;end");
								// NEW_TASK opens the map app in its own task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent); // 启动调用
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						} else {
							// 未安装百度地图客户端
							Toast.makeText(FindCarPortActivity1.this,
									"未检测到手机百度地图", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 格式化数据
	 * 
	 * @param num
	 */
	public static String formatDouble(Double num) {
		// Two decimals, then cut at the point for whole values: 3.0 gives "3.00" and then "3",
		// 3.25 stays "3.25", and 2.999 gives "3.00" but keeps it, since 2.999 % 1 is not 0.
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		String numString = df.format(num);
		if (num % 1 == 0.0) {
			numString = numString.substring(0, numString.indexOf("."));
		}
		return numString;

	}

	/**
	 * 根据分类查询周边
	 */
	public void getNearByData(LatLng latLng, String searchString) {
		// Base URL of the nearby geosearch with the key and table id; MyAsyncTask appends the
		// location and filters.
		String url = HttpUrl.LbsUrl + "geosearch/v3/nearby?ak="
				+ "YOUR_BAIDU_LBS_AK" + "&geotable_id="
				+ "82928";
		// Kept for myHandler, which passes it to addMarker when the list arrives.
		showLatLng = latLng;
		// A new task per search, since an AsyncTask instance can be executed only once.
		MyAsyncTask myAsyncTask = new MyAsyncTask(url, latLng, myHandler,
				searchString);
		myAsyncTask.execute("getcarlist");
	}

	public void setMyLocation(final LatLng latlng) {
		// Removes the old marker so one position marker shows at a time, and closes any info
		// window with it.
		if (myLocMarker != null) {
			myLocMarker.remove();
			mBaiduMap.hideInfoWindow();
		}
		// The anchor (0.5, 1) puts the icon's bottom centre on the point; zIndex 7 sets its draw
		// order among overlays.
		MarkerOptions myMarker = new MarkerOptions().position(latlng)
				.icon(mCurrentMarker).perspective(false).anchor(0.5f, 1)
				.zIndex(7);
		myLocMarker = (Marker) mBaiduMap.addOverlay(myMarker);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				// Code 10 carries a complete, non-empty list. It replaces carPorts here on the main
				// thread, where the markers, the info window and the result screen read it.
				carPorts = (ArrayList<CarPortInfo>) msg.obj;
				// Markers are redrawn only for a non-empty list with a known search centre.
				if (carPorts.size() > 0 && showLatLng != null) {
					addMarker(showLatLng);
				}
				break;
			case 2:
				Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getBaseContext(), "请求失败", Toast.LENGTH_SHORT).show();
				break;
			case HAVE_NODATA:
				Toast.makeText(getBaseContext(), "没有查询到周边停车位", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	// Runs one geosearch off the main thread and reports through mHandler: 10 with the list,
	// HAVE_NODATA for a zero total, 1 when decoding gives an empty string.
	class MyAsyncTask extends AsyncTask<String, Void, Void> {
		private LatLng latLng;
		private Handler mHandler;
		private String url;
		private String searchWord;

		public MyAsyncTask(String url, LatLng latLng, Handler handler,
				String searchString) {
			this.url = url;
			this.latLng = latLng;
			this.mHandler = handler;
			this.searchWord = searchString;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Longitude comes first, matching the location array parsed below, where index 0 is
			// longitude.
			url += "&location=" + latLng.longitude + "," + latLng.latitude;
			// Radius 1000, sorted by distance ascending, at most 50 results, added only when
			// searchWord is non-empty; searchWord itself is not put in the URL.
			if (!TextUtils.isEmpty(searchWord)) {
				url += "&radius=1000" + "&sortby=distance:1" + "&page_size=50";
			}
			String result = HttpRequest.httpForGetRequest(url, false);
			Message msg = new Message();
			// An empty response sends no message, so the screen keeps its last markers.
			if (!TextUtils.isEmpty(result)) {
				// Unicode escapes are decoded before the JSON is parsed.
				String data = LbsSearchUtil.decodeUnicode(result);
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						// contents is read before total, so a reply without contents throws and is
						// caught below.
						JSONArray jsonArray = jsonObject.getJSONArray("contents");
						if (jsonObject.getInt("total") > 0) {
							// The list is built in this local carPorts and handed to the main
							// thread with code 10; the static carPorts is only replaced there.
							ArrayList<CarPortInfo> carPorts = new ArrayList<CarPortInfo>();
							for (int i = 0; i < jsonArray.length(); i++) {
								CarPortInfo carPortInfo = new CarPortInfo();
								JSONObject object = jsonArray.optJSONObject(i);
								carPortInfo.setUid(object.getString("uid"));
								carPortInfo.setTitle(object.getString("title"));
								carPortInfo.setCity(object.getString("city"));
								carPortInfo.setC_available(object.getInt("C_AVAILABLE"));
								carPortInfo.setC_fullstate(object.getString("C_FULLSTATE"));
								carPortInfo.setC_status(object.getString("C_STATUS"));
								carPortInfo.setC_discription(object.getString("C_DISCRIPTION"));
								carPortInfo.setDistance(object.getDouble("distance"));
								// location is a two-element array: [longitude, latitude].
								carPortInfo.setLongitude(object.getJSONArray( "location").getDouble(0));
								carPortInfo.setLatitude(object.getJSONArray( "location").getDouble(1));
								// contains uses CarPortInfo's equals to drop repeats.
								if (!carPorts.contains(carPortInfo)) {
									carPorts.add(carPortInfo);
								}
							}
							if (carPorts != null && carPorts.size() > 0) {
								msg.what = 10;
								msg.obj = carPorts;
								mHandler.sendMessage(msg);
							}
						} else {
							msg.what = HAVE_NODATA;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						// A parse error is only logged; no message is sent.
						e.printStackTrace();
					}
				} else {
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	private void addMarker(LatLng showLatLng) {
		// Removes the previous search's markers before placing new ones.
		if (markerArrayList != null && markerArrayList.size() > 0) {
			for (Marker markerhistory : markerArrayList) {
				if (markerhistory != null) {
					markerhistory.remove();
				}
			}
		}
		markerArrayList = new ArrayList<Marker>();
		OverlayOptions oo;
		for (int i = 0; i < carPorts.size(); i++) {
			LatLng point = new LatLng(carPorts.get(i).getLatitude(),
					carPorts.get(i).getLongitude());
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.carport);
			// Entries without a uid get no marker, but i stays the carPorts index, so each
			// marker's position extra matches its entry.
			if (carPorts.get(i).getUid() != null && mBaiduMap != null) {
				Bundle bundle = new Bundle();
				bundle.putString("stopId", carPorts.get(i).getUid());
				bundle.putInt("position", i);
				oo = new MarkerOptions().position(point).icon(bitmap)
						.draggable(false).extraInfo(bundle);
				Marker marker = null;
				if (oo != null) {
					marker = (Marker) mBaiduMap.addOverlay(oo);
				}
				if (!markerArrayList.contains(marker)) {
					markerArrayList.add(marker);
				}
			}
		}
		// After drawing, opens the detail for entry 0 (the first result, nearest when sorted by
		// distance) and sets markerPosition so its info window opens there.
		markerPosition = new LatLng(carPorts.get(0).getLatitude(),
				carPorts.get(0).getLongitude());
		String stopId = carPorts.get(0).getUid();
		// Sent only when that entry's uid is non-empty.
		if(!TextUtils.isEmpty(stopId)){
			isFirstMarker = false;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("stopId", stopId));
			Date date = new Date();
			// Current time in milliseconds, sent as the timeStamp parameter.
			long time = date.getTime();
			RequestAsyncTask postTask = new RequestAsyncTask( FindCarPortActivity1.this,
					handler, HttpUrl.BaseUrl + "getCarStop");
			nameValuePair.add(new BasicNameValuePair("timeStamp", String
					.valueOf(time)));
			postTask.startAsyncTask(0, nameValuePair,
					new MarkerDetailResponse());
		}
	}

	// Asks for the detail of a tapped lot marker; the reply reaches handler, which opens its info
	// window.
	class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(final Marker marker) {
			if (!isFirstMarker) {
				mBaiduMap.hideInfoWindow();
			}
			// The user's position marker has no detail and is skipped.
			if (marker == myLocMarker)
				return false;
			markerPosition = marker.getPosition();
			String stopId = marker.getExtraInfo().getString("stopId");
			// A missing position extra defaults to 0.
			int position = marker.getExtraInfo().getInt("position", 0);
			if(!TextUtils.isEmpty(stopId)){
				isFirstMarker = false;
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("stopId", stopId));
				Date date = new Date();
				long time = date.getTime();
				RequestAsyncTask postTask = new RequestAsyncTask(FindCarPortActivity1.this,
						handler, HttpUrl.BaseUrl + "getCarStop");
				nameValuePair.add(new BasicNameValuePair("timeStamp", String
						.valueOf(time)));
				postTask.startAsyncTask(position, nameValuePair,
						new MarkerDetailResponse());
			}
			return false;
		}
	}
}
