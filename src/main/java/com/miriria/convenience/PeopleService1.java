/*
 * Shows a Baidu map around the user's position and marks nearby service places fetched from a
 * geosearch web service, optionally filtered by a category chosen from a bottom popup. The
 * location listener takes the first fix and starts a search, and map drags, the locate button and
 * popup choices start new searches around the relevant centre. showMapByWord builds the request
 * URL and records the search centre. getNearbyData runs the HTTP call on a worker thread and posts
 * the parsed result to the handler, which draws the markers and opens an info window for the first
 * result. keyWord and bitmap are shared state: the popup sets them, and the worker thread, marker
 * drawing and the info window read them.
 */
package com.miriria.convenience;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.miriria.base.BaseActivity;
import com.miriria.carport.CarPortInfoAdapter;
import com.miriria.mode.PeopleServiceData;
import com.miriria.net.HttpRequest;
import com.miriria.util.JsonUtil;
import com.miriria.zhqz.R;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import com.miriria.net.HttpUrl;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class PeopleService1 extends BaseActivity implements
		View.OnClickListener, ButtomPopup.OnPopupItemOnClickListener  {
	private MyLocationListener locationListener;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private String keyWord=null;
	private ImageView backImg,searchImg;
	private Button locationImg;
	private LinearLayout layout;
	private LocationClient locationClient;
	private ArrayList<Marker> markerArrayList;
	private Marker myLocMarker;
	// Cleared after the first result set is drawn; once it is false, a marker click first hides
	// the info window already shown.
	private boolean isFirstMarker=true;
	private InfoWindow mInfoWindow;
	private double longitude,latitude;  
	// currentLatLng is set only on the first usable fix, lastLatLng holds the previous fix, and
	// finishLatLng is the map centre after the last drag or zoom.
	private LatLng currentLatLng,lastLatLng,finishLatLng;  
	private String addrStr; 
	private TextView locationTv;
	// Only the first non-null location callback is acted on, so the periodic fixes that follow
	// change nothing.
	private boolean isFirstLoc=true; 
	private int locType;
	private ButtomPopup buttomPopup;
	private String[] buttomSpiners;
	// Marker icon; it starts as the services icon for a first result whose tag matches no category.
	private BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
	// Centre of the most recent search; showMapByWord sets it before the request so the handler
	// can pass it to addMarker.
	LatLng myLatLng;
	Thread myThread;
	protected float targetZoom;
	BitmapDescriptor mCurrentMarker=BitmapDescriptorFactory
			.fromResource(R.drawable.traffic_location_bg);
	// Created on the main thread, so results posted from the worker thread are drawn on the UI
	// thread. Only message 11 is handled: null contents shows a failure toast, while an empty list
	// does nothing and leaves the previous markers on the map.
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==11) {
				PeopleServiceData res = (PeopleServiceData) msg.obj;
				if (res.getContents() != null) {
					if (res.getContents().size() > 0) {
						addMarker(myLatLng,res.getContents());
						// 位置点的监听
						mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
							@Override
							public boolean onMarkerClick(Marker marker) {
								if (!isFirstMarker) {
									mBaiduMap.hideInfoWindow();
								}
								isFirstMarker = false;

								// The own-position marker carries no extra info; result markers
								// carry a parcelable under "info", set in addMarker.
								if (marker != myLocMarker) {
									PeopleServiceData.ContentsBean info = marker
											.getExtraInfo().getParcelable("info");
									final LatLng markerPosition = marker.getPosition();
									// Converting the marker position to a screen point and back
									// gives the anchor coordinate for the info window.
									Point p = mBaiduMap.getProjection()
											.toScreenLocation(markerPosition);

									if (p != null) {
										LatLng llInfo = mBaiduMap.getProjection()
												.fromScreenLocation(p);
										View view = LayoutInflater.from(
												getApplicationContext()).inflate(
												R.layout.layout_markerinfo, null);
										view.findViewById(R.id.freenumlayout)
												.setVisibility(View.GONE);
										int offset=-70;
											mInfoWindow = new InfoWindow(view,
													llInfo, offset);
											mBaiduMap.showInfoWindow(mInfoWindow);
										if (info != null) {
											showPop(p, info, markerPosition);
										}
									}
								}
								// Returning false does not consume the click, so the map's default
								// marker handling still runs.
								return false;
							}
						});
					}
				}else {
					Toast.makeText(PeopleService1.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peopleservice);
		setTranslucentStatus();
		// initView must run first because init uses mMapView and mBaiduMap, which initView looks
		// up.
		initView();
		init();
	}
	private void init() {
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		// Zoom is clamped to 15–22; the later zoom targets of 17 and 16 fall inside this range.
		mBaiduMap.setMaxAndMinZoomLevel(15, 22);
		locationClient=new LocationClient(getApplicationContext());
		locationListener=new MyLocationListener();
		locationClient.registerLocationListener(locationListener);
	
		LocationClientOption locOption=new LocationClientOption();
		locOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	
		// bd09ll coordinates match the coordinate system of the map's LatLng values and
		// DistanceUtil.
		locOption.setCoorType("bd09ll");
		
		// The client reports a fix every 30000 ms, but MyLocationListener acts only on the first
		// one.
		locOption.setScanSpan(30000);
		locOption.setIsNeedAddress(true);
		locOption.setNeedDeviceDirect(false);
		MapStatusUpdate u=MapStatusUpdateFactory.zoomTo(17);
		mBaiduMap.animateMapStatus(u);
		
		locationClient.setLocOption(locOption);
		locationClient.start();
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				mBaiduMap.hideInfoWindow();
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// The own-position marker is redrawn at the new map centre. A new search runs only
				// after the first fix has set currentLatLng and the centre differs from it.
				finishLatLng=mapStatus.target;
				setMyLocation(finishLatLng);
				if (finishLatLng!=null) {
					if (currentLatLng!=null){
						if (finishLatLng.latitude!=currentLatLng.latitude
								||finishLatLng.longitude!=currentLatLng.longitude) {
							locationImg.setVisibility(View.VISIBLE);
							MapStatusUpdate msu=MapStatusUpdateFactory.newLatLng(finishLatLng);
							mBaiduMap.setMapStatus(msu);
							if (DistanceUtil.getDistance(finishLatLng, currentLatLng)>0) {
								showMapByWord(keyWord,finishLatLng,1);
							}
						}
					}
				}
			}
			
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
	}
	private void initView() {
		locationImg=(Button) findViewById(R.id.myLocation_peopleservice);
		locationImg.setOnClickListener(this);
		backImg=(ImageView) findViewById(R.id.backImg);
		searchImg=(ImageView) findViewById(R.id.searchImg);
		backImg.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		locationTv=(TextView) findViewById(R.id.locationTv);
		layout=(LinearLayout) findViewById(R.id.peopleservice_layout);
		buttomSpiners=getResources().getStringArray(R.array.buttomSpiners);
		mMapView=(MapView) findViewById(R.id.mapview);
		mBaiduMap=mMapView.getMap();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			onBackPressed();
			break;
		case R.id.searchImg:
			showPopUpWindow();
			break;
		case R.id.myLocation_peopleservice:
			// 尚未定位成功
			if (currentLatLng == null) {
				break;
			}
			// Recentres on the first fix at zoom 16, moves the own-position marker back there and
			// searches around it with the current category.
			MapStatusUpdate u=MapStatusUpdateFactory.newLatLngZoom(currentLatLng, 16);
			mBaiduMap.animateMapStatus(u);
			setMyLocation(currentLatLng);
			showMapByWord(keyWord,currentLatLng,1);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back first closes the open category popup and leaves the activity only when no popup is
		// showing.
		if (buttomPopup!=null&&buttomPopup.isShowing()) {
			buttomPopup.dismiss();
		}else {
			super.onBackPressed();
		}
	}
	
	private void showPopUpWindow() {
		// The popup is built once and reused; cleanAction empties it before the items are added
		// again, so repeated opens do not duplicate entries.
		if(buttomPopup == null){
			buttomPopup = new ButtomPopup(this, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, this);
		}else {
			buttomPopup.cleanAction();
		}
		for (int i = 0; i < buttomSpiners.length; i++) {
			buttomPopup.addAction(new ActionPopupItem(buttomSpiners[i], false));
		}
		buttomPopup.show(layout);
	}

	@Override
	public void onPopupItemClick(ActionPopupItem item, int position) {
		// Positions follow the order of R.array.buttomSpiners. Position 0 clears the filter and
		// keeps the current bitmap, so addMarker chooses icons from each item's tags. Any other
		// position not listed leaves keyWord and bitmap unchanged.
		switch (position) {
		case 0:
			keyWord=null;
			break;
		case 1:
			keyWord="菜场";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.caishichang);
			break;
		case 2:
			keyWord="酒店";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.jiudian);
			break;
		case 3:
			keyWord="公园";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.gongyuan);
			break;
		case 4:
			keyWord="超市";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.chaoshi);
			break;
		case 5:
			keyWord="银行";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.yinghang);
			break;
		case 6:
			keyWord="餐饮小吃";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.xiaochi);
			break;
		case 7:
			keyWord="加油站";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.jiayouzhan);
			break;
		case 8:
			keyWord="家电维修";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
			break;
		case 9:
			keyWord="车类维修";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
			break;
		case 10:
			keyWord="鞋类补修";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
			break;
		case 11:
			keyWord="钟表维修";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
			break;
		case 12:
			keyWord="钥匙配换";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
			break;
		case 13:
			keyWord="衣物缝补";
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
			break;
		}
		// The search centres on the last map centre when there is one, otherwise on the first fix.
		if (hasNetWork()) {
			if (finishLatLng!=null) {
				showMapByWord(keyWord, finishLatLng,1);
			}else {
				showMapByWord(keyWord,currentLatLng,1);
			}
		}else {
			Toast.makeText(getBaseContext(), "网络异常或者无连接",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showMapByWord(String word, final LatLng showLatLng,int page) {
		// The location parameter puts longitude before latitude. Radius, category tags and sorting
		// are appended in getNearbyData.
		final String url=HttpUrl.LbsUrl + "geosearch/v3/nearby?ak=YOUR_BAIDU_AK&geotable_id=82919&location=" +
				showLatLng.longitude +"," +showLatLng.latitude;
		myLatLng=showLatLng;
			getNearbyData(url);
	}
	protected void popupInfo(View view, PeopleServiceData.ContentsBean info) {
		ViewHolder viewHolder = null;
		if (view.getTag() == null) {
			viewHolder = new ViewHolder();
			viewHolder.typeTv = (TextView) view.findViewById(R.id.tv_type);
			viewHolder.nameTv = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.distanceTv = (TextView) view.findViewById(R.id.tv_distance);
			viewHolder.tv_address=(TextView) view.findViewById(R.id.tv_address);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The type label shows the chosen category, or the item's own tags when no category is
		// selected.
		if (keyWord!=null) {
			viewHolder.typeTv.setText(keyWord);
		}else {
			viewHolder.typeTv.setText(info.getTags());
		}
		viewHolder.tv_address.setText(info.getAddress());
		viewHolder.nameTv.setText(info.getTitle());	
		// The threshold uses greater-than: 1500 is shown as "1.5km", 1000 as "1000m" and 999 as
		// "999m".
		if (info.getDistance() > 1000) {
			viewHolder.distanceTv.setText(String.format("%.1f",
					info.getDistance() / 1000.0) + "km");
		} else {
			viewHolder.distanceTv.setText(String.format("%d",
					info.getDistance()) + "m");
		}
	}
	public void setMyLocation(LatLng latlng)
	{
		// Keeps a single own-position marker; removing the old one also hides any open info
		// window.
		if(myLocMarker !=null)
		{
			//清除现有个人图标
			myLocMarker.remove();
			mBaiduMap.hideInfoWindow();
		}
		// Anchor (0.5, 1) puts the icon's bottom centre on the point, and zIndex 7 draws it above
		// the result markers.
		MarkerOptions myMarker=new MarkerOptions().position(latlng).icon(mCurrentMarker).
				perspective(false).anchor(0.5f,1f).zIndex(7);
		myLocMarker=(Marker) mBaiduMap.addOverlay(myMarker);
	}
	private void addMarker(LatLng showLatLng,List<PeopleServiceData.ContentsBean>contents) {
		//地图图标
		if (markerArrayList!=null&&markerArrayList.size()>0) {
			for (Marker markerhistory:markerArrayList) {
				markerhistory.remove();
			}
		}	
				markerArrayList=new ArrayList<Marker>();			
				for (int i = 0; i < contents.size(); i++) {
					// The location list is ordered [longitude, latitude], so index 1 is latitude.
					LatLng point=new LatLng(contents.get(i).getLocation().get(1),
							contents.get(i).getLocation().get(0));//经纬度
					// Without a category, the icon comes from each item's tag. An unmatched tag
					// reuses whatever bitmap the previous item or search left, so an unknown tag
					// after a supermarket item gets the supermarket icon.
					if (keyWord==null) {
						if (contents.get(i).getTags().equals("菜场"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.caishichang);
						if (contents.get(i).getTags().equals("酒店"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.jiudian);
						if (contents.get(i).getTags().equals("公园"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.gongyuan);
						if (contents.get(i).getTags().equals("超市"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.chaoshi);
						if (contents.get(i).getTags().equals("银行"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.yinghang);
						if (contents.get(i).getTags().equals("餐饮小吃"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.xiaochi);
						if (contents.get(i).getTags().equals("加油站"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.jiayouzhan);
						if (contents.get(i).getTags().equals("家电维修"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
						if (contents.get(i).getTags().equals("车类维修"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
						if (contents.get(i).getTags().equals("鞋类补修"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
						if (contents.get(i).getTags().equals("钟表维修"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
						if (contents.get(i).getTags().equals("钥匙配换"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
						if (contents.get(i).getTags().equals("衣物缝补"))
						bitmap=BitmapDescriptorFactory.fromResource(R.drawable.weixiu);
					
					}
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					// 在地图上添加Marker，并显示

					Marker marker = (Marker) mBaiduMap.addOverlay(option);
					Bundle bundle=new Bundle();
					bundle.putParcelable("info", contents.get(i));
					marker.setExtraInfo(bundle);
					if (!markerArrayList.contains(marker)) {
						markerArrayList.add(marker);
					}
				}
				// The handler passes only non-empty lists, so index 0 exists; results are
				// requested sorted by ascending distance, making this the nearest place.
				PeopleServiceData.ContentsBean info=contents.get(0);
				LatLng ll = new LatLng(contents.get(0).getLocation().get(1),
						contents.get(0).getLocation().get(0));//经纬度
					if (ll != null) {
						Point p = mBaiduMap.getProjection().toScreenLocation(ll);
						if (p != null) {
							showPop(p, info, ll);
						}
					}
					isFirstMarker = false;
			}
	private void showPop(final Point p,final PeopleServiceData.ContentsBean info,final LatLng position) {
		// The screen round trip gives the info window's anchor, as in the marker click handler.
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		View view = LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.people_serviceinfo, null);
			int offset=-50;
			mInfoWindow = new InfoWindow(view,
					llInfo, offset);
			mBaiduMap.showInfoWindow(mInfoWindow);
		
		if (info != null) {
			popupInfo(view, info);
		}
		//点击开始导航
				view.findViewById(R.id.toPlaceImg).setOnClickListener(new View.OnClickListener() {
					 private String destination;
					 @Override
					 public void onClick(View v) {
						 // Titles of four or more characters have their first four characters
						 // dropped; for shorter titles destination stays null.
						 if (info.getTitle().length()>=4) {
							 destination=info.getTitle().substring(4, info.getTitle().length());
						 }
						 new NaviParaOption().startPoint(currentLatLng).endPoint(position);
							double la1=currentLatLng.latitude;
							double lon1=currentLatLng.longitude;
							double la2=position.latitude;
							double lon2=position.longitude;
							// Navigation needs the Baidu Map app; the intent URI passes origin and
							// destination as latitude,longitude pairs in driving mode.
							if (CarPortInfoAdapter.isAvailable(PeopleService1.this, "com.baidu.BaiduMap")) {
							try {
								Intent intent = Intent.getIntent("intent://map/direction?origin="+la1+","+lon1+"&destination="+
																	la2+","+lon2+"&mode=driving&region=衢州市&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
								// NEW_TASK starts the map app in its own task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent); //启动调用
							} catch (BaiduMapAppNotSupportNaviException e) {
								e.printStackTrace();
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(PeopleService1.this, "未检测到手机百度地图", Toast.LENGTH_SHORT).show();
						}
					 }
				});
			}
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must follow the activity lifecycle, so resume, pause and destroy are
		// forwarded to it.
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
		// Frees the own-position marker bitmap before the map itself is destroyed.
		if (mCurrentMarker != null) {
			mCurrentMarker.recycle();
		}
		mMapView.onDestroy();
		// 注销定位监听
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
	}
	private class ViewHolder {
		TextView typeTv, nameTv, distanceTv,tv_address;
	}
	class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				locType = location.getLocType();
				String mCity = location.getCity();
				// Outside the expected city, fixed fallback coordinates are used instead of the
				// device position.
				if (!"衢州市".equals(mCity)) {
					latitude = 28.970237;
					longitude = 118.874245;
				} else {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
				}
				if (isFirstLoc) {
					// currentLatLng and the first search are set only for a network or GPS fix.
					if (locType==BDLocation.TypeNetWorkLocation||locType==BDLocation.TypeGpsLocation) {
						currentLatLng=new LatLng(latitude, longitude);						
						// On the first fix lastLatLng is null, so the else branch runs. Both
						// branches reset keyWord, so the initial search is unfiltered.
						if (lastLatLng!=null) {
							if (DistanceUtil.getDistance(currentLatLng, lastLatLng)>0) {
								addrStr = location.getAddrStr();
								locationTv.setText("  "+addrStr);
								keyWord = null;
								showMapByWord(keyWord, currentLatLng,1);	
							}						
						}else {
							addrStr = location.getAddrStr();
							locationTv.setText("  "+addrStr);
							keyWord = null;
							showMapByWord(keyWord, currentLatLng,1);
						}
						lastLatLng=currentLatLng;
					}
					// The own-position marker is placed at the computed point whatever the fix
					// type.
					setMyLocation(new LatLng(latitude, longitude));
					isFirstLoc = false;
					locationImg.setVisibility(View.VISIBLE);
					MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(currentLatLng);
					mBaiduMap.setMapStatus(msu);
				}
			}
		}
	}
	// 检索周边地点
	public void getNearbyData(final String url)
	{
		 // Network access runs on a separate thread; its result reaches the UI only through the
		 // handler.
		 myThread=new Thread(new Runnable() {
			public void run() {
				String getUrl = null;
				if (keyWord!=null) {
					try {
						// Searches a 1000 m radius with the category URL-encoded as UTF-8, sorted
						// by ascending distance and capped at 50 results.
						getUrl = url+"&radius=1000"+"&tags="+URLEncoder.encode(keyWord,"UTF-8")+"&sortby=distance:1"+"&page_size=50";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else {
					// An empty tags value requests places of every category.
					getUrl = url+"&radius=1000&tags=&sortby=distance:1"+"&page_size=50";
				}
				String json = HttpRequest.httpForGetRequest(getUrl, false);
				if (json != null) {
					// JsonUtil gives null for an empty or malformed body.
					PeopleServiceData obj = JsonUtil.fromJson(json, PeopleServiceData.class);
					// Status 0 counts as success; other statuses and failed requests are dropped
					// without any message to the user.
					if (obj != null && obj.getStatus()==0) {
						Message msg=new Message();
						// 11 is the only code the handler reacts to.
						msg.what=11;
						msg.obj=obj;	
						handler.sendMessage(msg);
					}						
				}
			}
		});
		 myThread.start();
	}
}
