/*
 * Shows public bicycle stations on a Baidu map around the device location or around the map center
 * after a pan. Location fixes from LocationClient reach MyLocationListener, and pans reach the
 * status-change listener; both call getDataFromLbs, which runs MyAsyncTask against the nearby
 * geosearch endpoint and hands the parsed list to myHandler for drawing by generateMarker.
 * generateMarker and marker clicks post a station title to findBikeNet through RequestAsyncTask,
 * and the reply arrives in handler, which fills the detail panel through showPop. setMyLocation
 * clears every overlay, so station markers only reappear after the next search result is drawn.
 */
package com.miriria.bike;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.miriria.base.BaseActivity;
import com.miriria.net.HttpRequest;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.zhqz.R;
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

public class TrafficBikeActivityLbs extends BaseActivity implements View.OnClickListener{
	
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	
	private MapView mbikeMapView;
	private BaiduMap mbikeBaiduMap;
	private LocationClient locationClient;
	private MyLocationListener locationListener;
	/**
	 * Type code of the latest fix; onReceiveLocation uses it to decide whether a later fix may
	 * trigger a station search.
	 */
	public int locType;
	/**
	 * Accuracy radius of the latest fix, updated only when that fix reports one.
	 */
	public float radius;
	private double latitude;
	private double longitude;
	private Button mLoc;
	private Marker myLocMarker;
	/**
	 * Device position or the fallback point, null until the first fix; the location button and the
	 * pan handler do nothing while it is null.
	 */
	private LatLng currentLatLng;
	/**
	 * Map center where the last pan or zoom ended.
	 */
	private LatLng finishLatLng;
	/**
	 * Center of the most recent search; myHandler draws results only once this has been set by
	 * getDataFromLbs.
	 */
	private LatLng showLL;
	
	public static final int HAVE_NODATA=55;
	//自行车数据的list
	private ArrayList<BikeInfo> bikeInfos;
	/**
	 * Lets only the first fix place the pin and center the map, so later fixes every 30 s do not
	 * pull the view away from where the user moved it.
	 */
	boolean isFirstLocbike = true;
	
	/**
	 * First fix, then the last network fix. An unchanged position does not trigger another station
	 * search.
	 */
	private LatLng lastLatLng=null;
	/**
	 * Station name sent as netName to findBikeNet; showPop shows it when a reply carries no
	 * detail. Set to the first station by generateMarker and to the tapped station by marker
	 * clicks.
	 */
	private String title;
	/**
	 * Pin icon reused by every setMyLocation call and recycled in onDestroy.
	 */
	BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.traffic_location_bg);

	/**
	 * View setup must run before map setup, because bikeinitMapView starts the location client
	 * whose fixes use the views and the map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_bike);
		setTranslucentStatus();
		bikeinitView();
		bikeinitMapView();
		
	}
	/**
	 * 自行车地图数据源找不到，则提示用户
	 */
	
	Handler myHandler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The codes come from MyAsyncTask: 1 means the service reported no stations and 10
			// carries a fresh list, which replaces bikeInfos here on the main thread.
			switch (msg.what) {
			case 1:
				Toast.makeText(TrafficBikeActivityLbs.this, "附近没有自行车点", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(TrafficBikeActivityLbs.this, "没有找到该网点信息", Toast.LENGTH_SHORT).show();
				break;
			case 10://百度云服务返回的自行车点
				bikeInfos = (ArrayList<BikeInfo>) msg.obj;
				// MyAsyncTask sends code 10 only with a non-empty list, and generateMarker reads
				// index 0, so the size check keeps that read in range.
				if (bikeInfos.size()>0&&showLL!=null) {
					generateMarker(bikeInfos, showLL);
				}
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Receives findBikeNet replies from RequestAsyncTask. Code 0 fills the panel from the reply
	 * data, or with the title and zero counts when the data is null; code 1 shows the server
	 * message if it has one.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MarkerDetailResponse response = (MarkerDetailResponse)msg.obj;
			switch (msg.what) {
			case 0:
				MarkerDetailResponse.MarkerDetail markerDetail = response.getData();
				if (markerDetail!=null) {
					showPop(markerDetail, 0);
				}else {
					showPop(markerDetail,1);
				}
				break;
			case 1:
				if (!TextUtils.isEmpty(response.message)) {
					Toast.makeText(TrafficBikeActivityLbs.this, response.message, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
		
	};
	public void bikeinitView(){
		title_btn_L=(Button) findViewById(R.id.title_btn_left);
		title_btn_R=(Button) findViewById(R.id.title_btn_right);
		T_text = (TextView)findViewById(R.id.title_text);
		T_text.setText("公共自行车");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		mLoc = (Button)findViewById(R.id.myLocation_bike);
		mLoc.setOnClickListener(this);
	}
	public void bikeinitMapView(){
		mbikeMapView = (MapView)findViewById(R.id.bike_bmapView);
		mbikeMapView.showZoomControls(false);//隐藏缩放按钮
		mbikeMapView.showScaleControl(false);//隐藏比例尺
		mbikeBaiduMap = mbikeMapView.getMap();
		
		
		//开启定位图层
		mbikeBaiduMap.setMyLocationEnabled(true);
		//定位监听
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new MyLocationListener();
		locationClient.registerLocationListener(locationListener);
		
		//定位参数设置
		LocationClientOption locOption = new LocationClientOption();
		locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		locOption.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		
		// Fixes repeat about every 30000 ms, and each one passes through onReceiveLocation.
		locOption.setScanSpan(30000);//30s设置发起定位请求的间隔时间为30s
		
		locOption.setIsNeedAddress(true);//返回的定位结果包含地址信息
		locOption.setNeedDeviceDirect(false);//不需要手机机头的方向
		
		locationClient.setLocOption(locOption);
		
		locationClient.start();
		
		// Starts at zoom 17, inside the 15 to 22 range set next.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17);
		mbikeBaiduMap.animateMapStatus(u);
		mbikeBaiduMap.setMaxAndMinZoomLevel(15, 22);
		mbikeBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (currentLatLng!=null) {
					mbikeBaiduMap.getProjection().toScreenLocation(currentLatLng);
				}
			}
		});
		mbikeBaiduMap.setOnMarkerClickListener(new myMarkerClickListener());
		mbikeBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// After a pan, the pin moves to the new center, and setMyLocation takes the
				// stations off. They are searched around the center when it is more than 50 m
				// from the device location, else around the device location.
				finishLatLng = status.target;
				if (null!=finishLatLng&&null!=currentLatLng) {
					setMyLocation(finishLatLng);//设置中心位置
					// Exact coordinate comparison: a pan that ends exactly on the device position
					// only moves the pin. For example, a center 80 m away searches around the
					// center, while one 30 m away searches around the device.
					if (finishLatLng.latitude!=currentLatLng.latitude||finishLatLng.longitude!=currentLatLng.longitude) {
						MapStatusUpdate mStatusUpdate = MapStatusUpdateFactory.newLatLng(finishLatLng);
						mbikeBaiduMap.setMapStatus(mStatusUpdate);
						if(DistanceUtil.getDistance(finishLatLng, currentLatLng)>50){
							getDataFromLbs(finishLatLng,null);
						}else {
							getDataFromLbs(currentLatLng,null);
						}
					}
				}
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {
			}
		});	
	}

	/**
	 * Records the search center in showLL before the task starts, so myHandler can check it when
	 * results arrive. Each call builds a new task, because an AsyncTask instance can be executed
	 * only once.
	 */
	private void getDataFromLbs(LatLng latLng,String searchString) {
		this.showLL=latLng;
		MyAsyncTask lbsAsyncTask = new MyAsyncTask(
				HttpUrl.LbsUrl + "geosearch/v3/nearby?ak=YOUR_BAIDU_AK&geotable_id=137000", latLng, myHandler,
				searchString);
		lbsAsyncTask.execute("getbikelist");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			onBackPressed();
			break;
			
		case R.id.myLocation_bike:
			// 尚未定位成功
			if (currentLatLng == null) {
				break;
			}
			// Recenters at zoom 16, redraws the pin (which clears the old station markers), then
			// searches again around the device.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(currentLatLng, 16);
			mbikeBaiduMap.animateMapStatus(u);
			setMyLocation(currentLatLng);
			getDataFromLbs(currentLatLng,null);
			break;

		default:
			break;
		}
	}

	/**
	 * Removes the previous pin and its info window, clears all overlays including station markers,
	 * then adds the pin. The 0.5, 1.0 anchor puts the pin's bottom tip on latlng.
	 */
	public void setMyLocation(LatLng latlng){
		if (myLocMarker != null) {
			myLocMarker.remove();
			mbikeBaiduMap.hideInfoWindow();
		}
		
		if (mbikeBaiduMap != null) {
			mbikeBaiduMap.clear();
		}

		//在地图上标出当前位置
		
		OverlayOptions overlayOptions = new MarkerOptions().position(latlng)
				.icon(mCurrentMarker)// 生成一个大头针图标
				.perspective(false)// 设置是否允许近大远小
				.anchor(0.5f, 1.0f)// 设置锚点
				.zIndex(7);// 设置层级
		myLocMarker = (Marker) mbikeBaiduMap.addOverlay(overlayOptions);
	}
	
	/**
	 * Each station becomes a marker whose icon is the custom_marker layout with the station title,
	 * rendered to a bitmap. Stations without a title are skipped. The extraInfo bundle carries the
	 * title and distance that myMarkerClickListener reads back when a marker is tapped.
	 */
	public void generateMarker(ArrayList<BikeInfo> bikeInfos,LatLng center){
		for(int i=0;i<bikeInfos.size();i++){
			BikeInfo bikedata=bikeInfos.get(i);
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_marker, null);
			TextView tv_bike_price = (TextView) view.findViewById(R.id.tv_bike_price);
			tv_bike_price.setText( bikedata.getTitle());
			
			BitmapDescriptor openMarkerIcon = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
			
			
			//位置点
			if(null != bikedata.getTitle()){
				Bundle bundle = new Bundle();
				bundle.putString("title", bikedata.getTitle());
				bundle.putString("dis", String.valueOf(bikedata.getDistance()));
				
				//点
				LatLng ll = new LatLng(
						bikedata.getLatitude(),
						bikedata.getLongitude());
				OverlayOptions oo = new MarkerOptions().position(ll).icon(openMarkerIcon).draggable(false).extraInfo(bundle);
				if(null != oo){
					mbikeBaiduMap.addOverlay(oo);
				}
			}
		}
		// The query asks for sortby=distance:1, so index 0 is the first station in that order, and
		// its details fill the panel without a tap. The caller must pass a non-empty list.
		title = bikeInfos.get(0).getTitle();
		if (!TextUtils.isEmpty(title)) {
			RequestAsyncTask postTask = new RequestAsyncTask(this, handler,
					HttpUrl.BaseUrl + "findBikeNet");
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// Current time in milliseconds since the epoch.
			nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(new Date().getTime())));
			nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(getBaseContext())));
			try {
				// The title is sent URL-encoded as UTF-8. If encoding throws, the netName pair is
				// left out and the request is still sent.
				nameValuePair.add(new BasicNameValuePair("netName", URLEncoder.encode(title, "utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			postTask.startAsyncTask(-1,nameValuePair,new MarkerDetailResponse());
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		mbikeMapView.onPause();
	}

	
	
	//将布局转成可用图片
	private Bitmap getViewBitmap(View addViewContent) {
		
		addViewContent.setDrawingCacheEnabled(true);
		
		addViewContent.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		addViewContent.layout(0, 0, 
				addViewContent.getMeasuredWidth(), 
				addViewContent.getMeasuredHeight());
		
		addViewContent.buildDrawingCache();
		
		Bitmap cacheBitmap = addViewContent.getDrawingCache();

		return Bitmap.createBitmap(cacheBitmap);
		}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Stopping and unregistering the location client ends the fixes, so no callback touches the
	 * destroyed map.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCurrentMarker != null) {  
			mCurrentMarker.recycle();  
		}
		
		mbikeMapView.onDestroy();
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mbikeMapView.onResume();
	}
	
	public class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location ==null||mbikeMapView ==null) {
				return;
			}
			locType =location.getLocType();
			String mCity = location.getCity();
			// When the fix reports any other city, or none, the fixed coordinates below replace
			// it, so the pin and every search use that point.
			if ("衢州市".equals(mCity)) {
				longitude = location.getLongitude();
				latitude =location.getLatitude();
			}else {
				latitude = 28.970237;
				longitude = 118.874245;
			}
			currentLatLng =new LatLng(latitude, longitude);//得到当前位置latitude纬度，longitude经度。
			
			
			if (location.hasRadius()) {
				radius =location.getRadius();
			}
			// The first fix of any type and later network-type fixes trigger a search. Any movement
			// at all (distance > 0) reloads the stations.
			if (locType ==BDLocation.TypeNetWorkLocation||lastLatLng==null) {
				if(lastLatLng!=null){
					// For example, a network fix 0 m from the last one triggers no search, but
					// lastLatLng is still updated below.
					if(DistanceUtil.getDistance(currentLatLng, lastLatLng)>0){
						getDataFromLbs(currentLatLng,null);
					}
				}else{
					getDataFromLbs(currentLatLng,null);
				}
				lastLatLng=currentLatLng;
			}
			if (isFirstLocbike) {
				isFirstLocbike=false;
				setMyLocation(currentLatLng);
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(currentLatLng);
				mbikeBaiduMap.setMapStatus(msu);
				
				
			}
			
		}
		
		
		
	}
	/*******begin*************点击marker刷新数据点击事件*************begin*************************************/
			private class myMarkerClickListener implements BaiduMap.OnMarkerClickListener{

				@Override
				public boolean onMarkerClick(Marker marker) {
					Bundle bundle = marker.getExtraInfo();
					if (bundle!=null) {
						title = bundle.getString("title");
						RequestAsyncTask postTask = new RequestAsyncTask(TrafficBikeActivityLbs.this, handler,
								HttpUrl.BaseUrl + "findBikeNet");
						List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
						nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(new Date().getTime())));
						nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(getBaseContext())));
						try {
							nameValuePair.add(new BasicNameValuePair("netName", URLEncoder.encode(title, "utf-8")));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						postTask.startAsyncTask(-1,nameValuePair,new MarkerDetailResponse());
					}
					return false;
				}
				
			}
	/*******end*************点击marker刷新数据点击事件*************end*****************************************/
			
			private void showPop(MarkerDetailResponse.MarkerDetail markerDetail,int type){
				TextView address = (TextView)findViewById(R.id.bike_pop_address);
				TextView bikeNum =(TextView)findViewById(R.id.bike_pop_bikeNum);
				TextView returnNum = (TextView)findViewById(R.id.bike_pop_returnNum);
				TextView rushHours = (TextView)findViewById(R.id.bike_pop_rushHours);
				if (type ==0) {
					address.setText(markerDetail.getNetName());
					int usedPipeNum = Integer.valueOf(markerDetail.getUsedPipeNum());
					bikeNum.setText(String.valueOf(usedPipeNum)+"辆");
					returnNum.setText(String.valueOf(Integer.valueOf(markerDetail.getAllPipeNum())-usedPipeNum)+"辆");
					if (markerDetail.getNetAddress()!=null) {
						rushHours.setText(markerDetail.getNetAddress());
					}
				}else{
					address.setText(title);
					bikeNum.setText("0"+"辆");
					returnNum.setText("0"+"辆");
					rushHours.setText("");
				}
			}
	/*******begin*************访问网络获取自行车数据*************begin*************************************/
			
	class MyAsyncTask extends AsyncTask<String, Void, Void> {
		private String url;// 地址
		private LatLng latLng;// 中心经纬度
		private Handler mHandler;
		public MyAsyncTask(String url, LatLng latLng, Handler handler,
				String searchString) {
			this.url = url;
			this.latLng = latLng;// 中心经纬度
			this.mHandler = handler;
		}
		@Override
		protected Void doInBackground(String... params) {
			// Location goes as longitude then latitude. For example, longitude 120.1 and latitude
			// 30.2 give &location=120.1,30.2. The query asks for at most 50 results, sorted by
			// distance.
			url = url + "&location=" + latLng.longitude + "," + latLng.latitude
					+ "&sortby=distance:1" + "&page_size=50";
			String result = HttpRequest.httpForGetRequest(url, false);// 访问网络
			// An empty reply sends no message, so myHandler hears nothing and no markers are
			// drawn.
			if (!TextUtils.isEmpty(result)) {
				// 解码成中文
				result = LbsSearchUtil.decodeUnicode(result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Message msg = new Message();
						// A missing total or any missing station field throws JSONException, which
						// drops the whole reply without sending a message.
						int total = jsonObject.getInt("total");
						if (total > 0) {
							// The list is built in this local bikeInfos and handed to myHandler,
							// which replaces the field on the main thread.
							ArrayList<BikeInfo> bikeInfos =new ArrayList<BikeInfo>();
							JSONArray jsonArray = jsonObject.getJSONArray("contents");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject contentObject = jsonArray.optJSONObject(i);
								BikeInfo bikeInfo =new BikeInfo();
								bikeInfo.setUid(contentObject.getString("uid"));
								bikeInfo.setC_totalNum(contentObject.getInt("all_pipe_num"));
								bikeInfo.setTitle(contentObject.getString("title"));
								bikeInfo.setAddress(contentObject.getString("address"));
								// The service returns each point as a longitude, latitude pair.
								JSONArray locationArray = contentObject.getJSONArray("location");
								bikeInfo.setLongitude(locationArray.getDouble(0));
								bikeInfo.setLatitude(locationArray.getDouble(1));
								bikeInfo.setDistance(contentObject.getDouble("distance"));
								
								// Duplicates are filtered with contains, which relies on
								// BikeInfo's equals.
								if (!bikeInfos.contains(bikeInfo)) {
									bikeInfos.add(bikeInfo);
								}
							}
							// If total is positive but contents is empty, no message is sent at
							// all.
							if (bikeInfos.size()>0) {
								msg.what = 10;
								msg.obj = bikeInfos;
								mHandler.sendMessage(msg);
							}
						} else {
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
		
	}
}
