/*
 * Shows a Baidu map and marks nearby bike sites found by an LBS cloud nearby search. Location
 * fixes (one every 30 s) and map pans that end more than 1000 m from the current position call
 * getDataFromLbs. That runs MyAsyncTask off the main thread, which parses the JSON reply into
 * BikeInfo objects and posts them to myHandler, and myHandler draws them with generateMarker.
 * Tapping a marker, and each new set of markers, sends a findBikeNet request through
 * RequestAsyncTask. Its reply goes to handler, which opens a popup with that site's dock counts.
 * currentLatLng, showLL and mMenu are shared by these paths, and both handlers run their messages
 * on the thread that created the activity.
 */
package com.miriria.zhqz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.miriria.net.HttpRequest;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.DanPopupWindow;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.lbs.LbsSearchUtil;
import com.miriria.zhqz.lbs.MarkerDetailResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * 自行车网点界面 使用Lbs 检索周边自行车网点
 *
 *
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class TrafficBikeActivityLbs extends Activity implements
		View.OnClickListener {
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	
	private ImageView btn_traffic_find;
	
	private ImageView locationImg;
	// The popup for the selected site. It is kept so that it can be dismissed before a new popup
	// opens, before the markers are redrawn, and when the activity closes.
	private DanPopupWindow mMenu;
	
	private LocationClient locationClient;
	private BaiduMap mbikeBaiduMap;
	private MapView mbikeMapView;
	// Stays true until the first fix has been handled. That fix sets the location icon and centres
	// the map exactly once.
	boolean isFirstLocbike = true;
	
	private LatLng currentLatLng;// 当前位置
	private LatLng finishLatLng;// 地图移动结束后的中心点
	private LatLng startLatLng;
	// The screen pixel position of currentLatLng, computed only when the map finishes loading
	// after a fix has already arrived.
	private Point centerPoint;

	/** 经度 */
	private double longitude;
	/** 纬度 */
	private double latitude;
	/** 半径 */
	public float radius;
	/** 位置点来源 */
	public int locType;
	private String mbikeCity;// 当前定位城市

	private MyLocationListener locationListener;
	private LocationClientOption locationClientOption = null;

	private int loadIndex = 1;
	// The position of the last network or GPS fix, used as the baseline for the 1000 m re-search
	// rule; it is null until the first such fix.
	private LatLng lastLatLng = null;

	private String searchString,lastSearchString;//用户输入的
	
	private ArrayList<BikeInfo> bikeInfos;// 自行车网点数据
	private boolean isMarkerAdd = false;//地图上是否添加marker

	private ProgressDialogBar progressBar;

	public float direction;
	private BitmapDescriptor locationDescriptor = BitmapDescriptorFactory
			.fromResource(R.drawable.customer_locationbg);

	// The views are bound before the map is set up because the location and map-status listeners
	// use locationImg. The progress bar is created last, and setProgressBar ignores calls while it
	// is still null.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_bike);
		bikeinitView();
		bikeinitMapView();
		progressBar = ProgressDialogBar.createDialog(this);
		setProgressBar(true);
	}

	/**
	 * 初始化View
	 */
	public void bikeinitView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		
		T_text.setText("自行车");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		
		locationImg = (ImageView) findViewById(R.id.icon_location);
	}
	
	/**
	 * 进度条显示与隐藏
	 * 
	 * @param visiable
	 */
	private void setProgressBar(Boolean visiable) {
		// The null check lets setProgressBar be called safely before onCreate has created the
		// dialog.
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}
		}
	}

	// Configures the map, starts the location client and registers the map load, marker click and
	// map status listeners.
	public void bikeinitMapView() {
		mbikeMapView = (MapView) findViewById(R.id.bike_bmapView);
		mbikeMapView.showZoomControls(false);
		mbikeBaiduMap = mbikeMapView.getMap();
		// 开启定位图层
		mbikeBaiduMap.setMyLocationEnabled(true);
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new MyLocationListener();
		locationClient.registerLocationListener(locationListener);
		LocationClientOption locOption = new LocationClientOption();
		locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		locOption.setCoorType("bd09ll");// 设置坐标系
		// Requests a new fix every 30000 ms, which is every 30 s, and each fix is passed to
		// MyLocationListener.
		locOption.setScanSpan(30000);// 设置发起网络定位请求间隔时间
		locOption.setNeedDeviceDirect(false);// 设置不返回设备方向
		locationClient.setLocOption(locOption);
		locationClient.start();

		// Limits zoom to levels 15 through 22; generateMarker later zooms to 16, which lies inside
		// this range.
		mbikeBaiduMap.setMaxAndMinZoomLevel(15, 22);
		mbikeBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// If no fix has arrived before the map loads, centerPoint stays null.
				if (currentLatLng != null)
					centerPoint = mbikeBaiduMap.getProjection().toScreenLocation(
							currentLatLng);
			}
		});

		mbikeBaiduMap.setOnMarkerClickListener(new myMarkerClickListener());
			
		// 地图Touch事件监听
		mbikeBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					
					@Override
					public void onMapStatusChangeStart(MapStatus status) {
						
					}
					
					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
						// The target is the map centre after the user's pan or zoom, and it
						// becomes the search centre when the distance rules below allow it.
						finishLatLng = status.target;
						// 尚未定位时没有可比较的当前位置
						if(currentLatLng != null && (finishLatLng.latitude!=currentLatLng.latitude||finishLatLng.longitude!=currentLatLng.longitude)){
							MapStatusUpdate mStatusUpdate= MapStatusUpdateFactory.newLatLng(finishLatLng);
							mbikeBaiduMap.setMapStatus(mStatusUpdate);
							// The location button is shown again whenever the centre moves away
							// from the current position.
							locationImg.setVisibility(View.VISIBLE);
							// DistanceUtil returns metres, so a new search starts only when the
							// centre is more than 1000 m from the current position, and not at the
							// centre of the last search, where generateMarker moves the map.
							if(DistanceUtil.getDistance(finishLatLng, currentLatLng)>1000&&DistanceUtil.getDistance(finishLatLng, showLL)!=0){
								getDataFromLbs(finishLatLng,null);
							}
							
						}
						
					}
					
					@Override
					public void onMapStatusChange(MapStatus status) {
						
					}
				});
	}

	//LatLng 用来存放搜索点
	private LatLng showLL = null;
	
	/**
	 * 从lbs云检索数据
	 * 
	 * @param latLng
	 *            搜索地图中心点
	 * @param searchKeyword 搜索关键字
	 */
	private void getDataFromLbs(LatLng latLng,String searchKeyword) {
		// The progress bar stays up until myHandler receives a message from the task.
		setProgressBar(true);
		// showLL records the search centre. myHandler centres the markers on it, and the pan
		// listener compares against it so that generateMarker's own recentring does not trigger
		// another search.
		showLL=latLng;
		new MyAsyncTask(
				HttpUrl.LbsUrl + "geosearch/v3/nearby?ak=YOUR_BAIDU_AK&geotable_id=137000&location=118.874245,28.970237",
				latLng, myHandler,searchKeyword).execute("getbikelist");
	}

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
		// The left title button closes any open popup before finishing, so the popup is not left
		// attached to a finishing window.
		switch (v.getId()) {
		case R.id.title_btn_left:
			if (mMenu != null) {
				mMenu.dismiss();
				mMenu = null;
			}
			finish();
			break;
		default:
			break;
		}
	}

	public static final int HAVE_NODATA = 55;
	// Handles search results. 10 carries a list of at least one site, which replaces bikeInfos here
	// on the main thread, and 1 means total was 0. Any message hides the progress bar.
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any result hides the progress bar, including the no-data and network-error cases.
			setProgressBar(false);
			switch (msg.what) {
			case 10:
				// msg.obj is the list that MyAsyncTask filled for message 10; the unchecked cast
				// depends on that pairing.
				bikeInfos = (ArrayList<BikeInfo>) msg.obj;
				if (bikeInfos.size() > 0) {
					// 添加Marker
					if(showLL!=null)
					generateMarker(bikeInfos, showLL);
				}
				
				break;
			case 1:
				// Message 1 comes both when total is 0 and when the JSON fails to parse.
				Toast.makeText(TrafficBikeActivityLbs.this, "没有数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Message 2 means the HTTP request returned an empty or null body.
				Toast.makeText(TrafficBikeActivityLbs.this, "网络异常",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};

	// Receives findBikeNet replies from RequestAsyncTask: 0 carries site details, 1 a server
	// message and 2 a network failure. msg.obj is cast to MarkerDetailResponse before the switch,
	// whatever the code.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			setProgressBar(false);
			MarkerDetailResponse response = ((MarkerDetailResponse) msg.obj);
			switch (msg.what) {
			
			case 0:// 获取网点信息成功
				MarkerDetailResponse.MarkerDetail markerDetail = response.getData();
				if (markerDetail != null) {
					showPop(markerDetail);
				}
				break;
			case 1:
				// The server message is shown only when it is non-empty; otherwise code 1 ends
				// quietly.
				if(!TextUtils.isEmpty(response.message)){
					Toast.makeText(TrafficBikeActivityLbs.this,response.message,
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 2:
				Toast.makeText(TrafficBikeActivityLbs.this, "网络异常,请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};

	/**
	 * 添加Marker
	 * 
	 * @param bikeList
	 *            自行车网点信息
	 * @param center
	 *            中心点
	 */
	public void generateMarker(ArrayList<BikeInfo> bikeList, LatLng center) {
		if (mbikeBaiduMap != null) {
			mbikeBaiduMap.clear();
		}
		for (int i = 0; i < bikeList.size(); i++) {
			BikeInfo bikedata = bikeList.get(i);

			// A fresh view is inflated for each site because each marker bitmap shows that site's
			// title.
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.custom_marker, null);
			TextView tv_bike_price = (TextView) view
					.findViewById(R.id.tv_bike_price);
			tv_bike_price
					.setBackgroundResource(R.drawable.traffic_fujinzhandian_bg_s1);
			tv_bike_price.setText(bikedata.getTitle());
			BitmapDescriptor markerIcon = BitmapDescriptorFactory
					.fromBitmap(getViewBitmap(view));
			// Sites without a title get no marker, because the title in the extra bundle is the
			// key that the click listener sends to findBikeNet.
			if (bikedata.getTitle() != null) {
				Bundle bundle = new Bundle();
				bundle.putString("title", bikedata.getTitle());
				LatLng ll = new LatLng(bikedata.getLatitude(),
						bikedata.getLongitude());
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions oo = new MarkerOptions().position(ll)
						.icon(markerIcon).draggable(false). extraInfo(bundle);
						
				mbikeBaiduMap.addOverlay(oo);
			}

		}
		// Recentres on the search centre at zoom 16. This ends in onMapStatusChangeFinish, where
		// the zero distance to showLL stops a repeat search.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newLatLngZoom(center, 16);
		mbikeBaiduMap.setMapStatus(mapStatusUpdate);
		isMarkerAdd = true;
		// Any open popup belonged to a marker that has just been cleared, so it is closed.
		if (mMenu != null) {
			mMenu.dismiss();
			mMenu = null;
		}
		setProgressBar(true);
		// The search asks for sortby=distance:1, and the first site in that order gets its details
		// fetched and its popup opened without a tap.
		String title = bikeList.get(0).getTitle();
		if(!TextUtils.isEmpty(title)){
			RequestAsyncTask postTask = new RequestAsyncTask(TrafficBikeActivityLbs.this, handler,
					HttpUrl.BaseUrl + "findBikeNet");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// The timestamp is the current time in milliseconds since the epoch.
			nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(new Date().getTime())));
			nameValuePair.add(new BasicNameValuePair("version",MyApplication.getInstance().getAppVersionName(getBaseContext())));
			try {
				// The title is URL-encoded as UTF-8, so "自行车站" is sent as percent-escaped bytes.
				// If encoding fails, netName is left out of the request.
				nameValuePair.add(new BasicNameValuePair("netName", URLEncoder.encode(title, "utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			postTask.startAsyncTask(-1, nameValuePair, new MarkerDetailResponse());
		}
		
	}

	 

	/**
	 * 异步操作
	 * 
	 * 
	 */
	class MyAsyncTask extends AsyncTask<String, Void, Void> {

		private String url;// 请求地址
		private LatLng latLng;

		private Handler mHandler;

		public MyAsyncTask(String targetUrl, LatLng point,
				Handler handler,String searchKeyword) {
			url = targetUrl;
			latLng = point;
			mHandler = handler;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Appends longitude before latitude and asks for results sorted by distance. For
			// example, 28.970237 N, 118.874245 E appends
			// "&location=118.874245,28.970237&sortby=distance:1".
			url += "&location=" + latLng.longitude + "," + latLng.latitude
					+ "&sortby=distance:1";
			
			// httpForGetRequest runs on this background thread, so the main thread is not blocked
			// while the search is in flight.
			String result = HttpRequest.httpForGetRequest(url, false);
			if (!TextUtils.isEmpty(result)) {// 获取成功
				result = LbsSearchUtil.decodeUnicode(result);

				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message msg = new Message();
						// getInt and the other get calls throw if a key is missing. Parsing then
						// stops in the catch, which sends 1 (no data).
						int total = jsonObject.getInt("total");
						if (total > 0) {
							// A new local list is fully filled before message 10 hands it to the
							// handler, so the handler reads a complete list.
							ArrayList<BikeInfo> bikeInfos = new ArrayList<BikeInfo>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("contents");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject contentObject = jsonArray
										.optJSONObject(i);
								BikeInfo bikeInfo = new BikeInfo();
								bikeInfo.setUid(contentObject.getString("uid"));
								bikeInfo.setC_totalNum(contentObject
										.getInt("all_pipe_num"));
								bikeInfo.setTitle(contentObject
										.getString("title"));
								bikeInfo.setAddress(contentObject
										.getString("address"));

								// Each site's location array holds longitude at index 0 and
								// latitude at index 1, the same order as the request parameter.
								JSONArray locationArray = contentObject
										.getJSONArray("location");
								bikeInfo.setLongitude(locationArray.getDouble(0));
								bikeInfo.setLatitude(locationArray.getDouble(1));

								bikeInfo.setDistance(contentObject
										.getDouble("distance"));
								// A site counts as a duplicate only as BikeInfo.equals judges it.
								if (!bikeInfos.contains(bikeInfo)) {
									bikeInfos.add(bikeInfo);
								}

							}
							if (bikeInfos.size() > 0) {
								msg.what = 10;
								msg.obj = bikeInfos;
								mHandler.sendMessage(msg);
							}
						} else {// 无数据
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
						mHandler.sendEmptyMessage(1);
					}
				}
				
			} else {// 网络异常
				mHandler.sendEmptyMessage(2);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
	}
	
	// 定位监听
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mbikeMapView == null)
				return;

			// Direction, type, coordinates and radius are copied from every fix, including fixes
			// that trigger no search.
			direction = location.getDirection();
			locType = location.getLocType();
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			if (location.hasRadius())
				radius = location.getRadius();
			
			/* 当前使用模拟定位 */
			latitude = 28.970237;
			longitude = 118.874245;
			// Every fix replaces currentLatLng, which the pan listener measures against, whatever
			// the fix type.
			currentLatLng = new LatLng(latitude, longitude);
			// Only network and GPS fixes trigger searches. The first one always searches; later
			// ones search only after moving more than 1000 m from the previous such fix.
			if (locType == BDLocation.TypeNetWorkLocation || locType == BDLocation.TypeGpsLocation) {// 网络或GPS定位结果
				if (lastLatLng != null) {
					double distance = DistanceUtil.getDistance(currentLatLng,
							lastLatLng);

					if (distance > 1000) {
						
						getDataFromLbs(currentLatLng,null);
					}
				} else {
					
					getDataFromLbs(currentLatLng,null);
				}

				// Updated only on network and GPS fixes, so distances are measured between them.
				lastLatLng = currentLatLng;
			}
			
			// Only the first fix sets the location icon (NORMAL mode with customer_locationbg),
			// its position data and the map centre. Later fixes never call setMyLocationData, so
			// the dot stays where the first fix put it.
			if (isFirstLocbike) {
				isFirstLocbike = false;
				locationImg.setVisibility(View.VISIBLE);
				MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, locationDescriptor);
				mbikeBaiduMap.setMyLocationConfigeration(myLocationConfiguration);
				MyLocationData locData = new MyLocationData.Builder()
						.direction(direction).latitude(currentLatLng.latitude)
						.longitude(currentLatLng.longitude).build();
				mbikeBaiduMap.setMyLocationData(locData);
				MapStatusUpdate msu = MapStatusUpdateFactory
						.newLatLng(currentLatLng);
				mbikeBaiduMap.setMapStatus(msu);
			}
		}
	}

	/**
	 * marker点击事件
	 * 
	 */
	@SuppressLint("InlinedApi") 
	private class myMarkerClickListener implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// An open popup is closed right away so that it is not shown with the previous site's
			// data while the new request runs.
			if (mMenu != null) {
				mMenu.dismiss();
				mMenu = null;
			}
			setProgressBar(true);
			Bundle bundle = marker.getExtraInfo();
			// Only markers built by generateMarker carry the title bundle that findBikeNet needs.
			if(null != bundle){
				String title = bundle.getString("title");
				RequestAsyncTask postTask = new RequestAsyncTask(TrafficBikeActivityLbs.this, handler,
						HttpUrl.BaseUrl + "findBikeNet");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(new Date().getTime())));
				nameValuePair.add(new BasicNameValuePair("version",MyApplication.getInstance().getAppVersionName(getBaseContext())));
				try {
					// The marker title is percent-encoded as UTF-8 for netName, the same encoding
					// generateMarker uses.
					nameValuePair.add(new BasicNameValuePair("netName", URLEncoder.encode(title, "utf-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				postTask.startAsyncTask(-1, nameValuePair, new MarkerDetailResponse());
			}
			
			
			return false;
		}
	}

	// The MapView lifecycle calls are forwarded in onPause, onResume and onDestroy so that the map
	// pauses, resumes and frees its resources with the activity.
	@Override
	protected void onPause() {
		super.onPause();
		mbikeMapView.onPause();
	}

	/**
	 * 将View转换为Bitmap
	 * 
	 * @param addViewContent
	 * @return
	 */
	private Bitmap getViewBitmap(View addViewContent) {
		addViewContent.setDrawingCacheEnabled(true);
		// UNSPECIFIED with size 0 lets the view measure to its natural content size, so a longer
		// title makes a wider marker.
		addViewContent.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The view is laid out at its measured size, and the drawing cache is built at that size.
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());
		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		return Bitmap.createBitmap(cacheBitmap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mbikeMapView.onDestroy();
		// The listener is removed and the client stopped so that no more fixes are delivered after
		// the map is destroyed.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mbikeMapView.onResume();
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void showPop(MarkerDetailResponse.MarkerDetail markerDetail) {
		View layout = null;
		// A reply that comes while an earlier reply's popup is open (a marker tapped before the
		// earlier reply came) replaces that popup.
		if (mMenu != null) {
			mMenu.dismiss();
			mMenu = null;
		}
		if (mMenu == null) {
			layout = this.getLayoutInflater().inflate(
					R.layout.bike_pop_layout, null);
			mMenu = new DanPopupWindow(layout);
			TextView address = (TextView) layout
					.findViewById(R.id.bike_pop_address);
			TextView bikeNum = (TextView) layout
					.findViewById(R.id.bike_pop_bikeNum);
			TextView returnNum = (TextView) layout
					.findViewById(R.id.bike_pop_returnNum);
			TextView rushHours = (TextView) layout
					.findViewById(R.id.bike_pop_rushHours);

			address.setText(markerDetail.getNetName());
			// The used pipe count is shown as bikes available, and all minus used as free return
			// slots. For example, 20 pipes with 12 used shows 12 bikes and 8 returns.
			int usedSpace = Integer.valueOf(markerDetail.getUsedPipeNum());
			bikeNum.setText(String.valueOf(usedSpace));
			returnNum.setText(String.valueOf(Integer.valueOf(markerDetail.getAllPipeNum())-usedSpace));
			if(markerDetail.getNetAddress()!=null){
				// The rushHours view shows the site's net address, and it is left unchanged when
				// the address is null.
				rushHours.setText(markerDetail.getNetAddress()+"");
			}

			mMenu.setClippingEnabled(true);
			mMenu.setOutsideTouchable(false);// 设置窗口点击其他区域时无法隐藏

		}

		// The popup opens at the bottom of the screen with no offset.
		mMenu.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

	}
	
	// A back press hides the progress bar before finishing. Every key returns false, so the event
	// is not reported as consumed.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setProgressBar(false);
			finish();
		}
		return false;
	}
}
