/*
 * Shows the user's position on a Baidu map above an expandable list of nearby bus stops, and loads
 * each stop's routes when its group is clicked. BDLocationClient delivers location updates to
 * LocationListener. On the first fix, the listener centres the map, adds a marker and calls
 * postGetBusStation, which converts the position with PositionUtil and posts it. The stops come
 * back through stationHandler and are appended to listGroup. Clicking a group calls postGetData
 * with the group index as the request id, and handler stores the returned routes on that group.
 * listGroup is the only data source that BusLineListAdapter reads. Clicking a route opens
 * BusActivity, and tapping the map opens TrafficBusActivity.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.miriria.base.BaseActivity;
import com.miriria.mode.BusByStationData;
import com.miriria.mode.FindBusByStationResponse;
import com.miriria.mode.FindBusStationInfo;
import com.miriria.mode.FindBusStationResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.BDLocationClient;
import com.miriria.util.Gps;
import com.miriria.util.PositionUtil;
import com.miriria.widget.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class TrafficActivity extends BaseActivity implements View.OnClickListener {
	private Button title_btn_L, title_btn_R;
	private TextView T_text;
	private TextView btn_traffic_find;// 查公交按钮
	private MapView mMapView;
	private EditText keyWordsView;// 输入框
	private ProgressDialogBar progressBar;

	/**
	 * One Intent instance is used for both BusActivity and TrafficBusActivity; setClass replaces
	 * its target, but extras such as listChild remain on it for later launches.
	 */
	private Intent intent;

	/**
	 * Cleared on the first location update, so the map centring, the marker and the stop request
	 * happen once per activity instance.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private BDLocationClient mLocationClient;

	// 我的位置相关变量
	LatLng ll;
	/**
	 * These stay 0 until the first fix arrives; postGetBusStation is only called after they have
	 * been set.
	 */
	double myLat = 0;
	double myLng = 0;
	/**
	 * This bitmap is recycled in onDestroy, after the map view is destroyed.
	 */
	BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.traffic_location_bg);

	ExpandableListView busLine;
	private ArrayList<FindBusStationInfo> listGroup;

	BusLineListAdapter adapter;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic);
		setTranslucentStatus();
		intent = new Intent();
		mLocationClient = new BDLocationClient(getApplicationContext());
		mLocationClient.setOnLocationListener(new LocationListener());
		progressBar = ProgressDialogBar.createDialog(this);
		// The dialog is shown before any request exists and is dismissed only when a handler
		// receives a result, so it stays up until the first fix has triggered the stop request and
		// that request has answered.
		setProgressBar(true);
		initView();
		initMapView();

	}

	public void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("公交");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listGroup = new ArrayList<FindBusStationInfo>();
		btn_traffic_find = (TextView) findViewById(R.id.traffic_search_button);
		btn_traffic_find.setOnClickListener(this);
		keyWordsView = (EditText) findViewById(R.id.searchkey);
		// The search field cannot take focus, so it accepts no typing here, and its click listener
		// does nothing.
		keyWordsView.setFocusable(false);
		keyWordsView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		busLine = (ExpandableListView) findViewById(R.id.traffic_busline_list);
		adapter = new BusLineListAdapter(this);
		busLine.setSelector(R.color.transparent);
		busLine.setAdapter(adapter);
		// 站点点击展开列表
		busLine.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Every group click sends a route request, collapsing clicks included; returning
				// false lets the list expand or collapse the group itself, and the children show
				// up when the handler calls notifyDataSetChanged.
				String getBusLineUrl = HttpUrl.BaseUrl + "findRouteByStation";
				postGetData(groupPosition, getBusLineUrl,
						listGroup.get(groupPosition).busstopName);
				return false;
			}
		});
		busLine.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Child rows exist only after routes have been stored for this group, so
				// busByStationDatas is non-null whenever a child can be clicked.
				BusByStationData listChild = listGroup.get(groupPosition).busByStationDatas
						.get(childPosition);
				intent.setClass(TrafficActivity.this, BusActivity.class);
				intent.putExtra("listChild", listChild);
				startActivity(intent);
				return false;
			}
		});

	}

	

	public void initMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// The built-in location layer is turned off; the user's position is drawn as a plain
		// marker in OnUpdateLocation instead.
		mBaiduMap.setMyLocationEnabled(false);// 关闭定位图层
		mBaiduMap.setOnMapClickListener(new myOnMapClickListener());
	}

	public class myOnMapClickListener implements BaiduMap.OnMapClickListener {
		// 地图点击事件
		@Override
		public void onMapClick(LatLng latlng) {
			startTrafficBusActivity();
		}

		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			startTrafficBusActivity();
			return false;
		}

	}

	public void startTrafficBusActivity() {// 跳转到输入框的的界面
		intent.setClass(this, TrafficBusActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		default:
			break;
		}

	}

	private void setProgressBar(Boolean visiable) {
		if (progressBar == null) {
			return;
		}
		if (visiable) {
			progressBar.show();
		} else {
			progressBar.dismiss();
		}

	}

	public class LocationListener implements BDLocationClient.OnLocationListener {

		@Override
		public void OnUpdateLocation(BDLocation location) {

			if (location == null || mMapView == null) {
				return;
			}
			// Direction is fixed at 0 and accuracy comes from the fix radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(0).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			mBaiduMap.setMyLocationData(locData);
			ll = new LatLng(location.getLatitude(), location.getLongitude());
			myLat = location.getLatitude();
			myLng = location.getLongitude();
			if (isFirstLoc) {
				isFirstLoc = false;
				// On the first fix the camera animates to the user's position at zoom level 18.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
						18.0f);
				mBaiduMap.animateMapStatus(u);

				// The anchor (0.5, 1.0) places the bottom centre of the icon on the user's
				// coordinate.
				OverlayOptions oo = new MarkerOptions().anchor(0.5f, 1.0f)
						.position(ll).icon(mCurrentMarker).zIndex(0)
						.draggable(false);
				mBaiduMap.addOverlay(oo);
				postGetBusStation();
			}

		}

	}

	// 根据传进去的Id点击展开公交线路列表
	private void postGetData(int groupId, String getBusLineUrl, String station) {
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler,
				getBusLineUrl);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		try {

			// The station name is URL-encoded as UTF-8 before it goes into the form; if encoding
			// throws, no request is started and the progress dialog is left as it is.
			nameValuePair.add(new BasicNameValuePair("station", URLEncoder
					.encode(station, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("timeStamp", String
					.valueOf(new Date().getTime())));
			// The group index is passed as the request id; handler reads msg.arg1 as the index of
			// the group to update.
			postTask.startAsyncTask(groupId, nameValuePair,
					new FindBusByStationResponse());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// msg.obj is cast before the switch, so every result code, network error included,
			// expects a FindBusByStationResponse.
			FindBusByStationResponse res = (FindBusByStationResponse) msg.obj;
			switch (msg.what) {
			case 0:
				setProgressBar(false);
				if (res.data != null && res.data.size() > 0) {

					// This replaces the routes of the clicked group only; a null or empty result
					// leaves any routes loaded earlier in place.
					listGroup.get(msg.arg1).busByStationDatas = res.data;
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				Toast.makeText(TrafficActivity.this, res.message,
						Toast.LENGTH_SHORT).show();
				setProgressBar(false);
				break;
			case 2:
				Toast.makeText(TrafficActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();

				setProgressBar(false);
				break;
			default:
				break;
			}
		}
	};

	public class BusLineListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater mInflater;

		public BusLineListAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// 站点其次的具体信息
			return listGroup.get(groupPosition).busByStationDatas == null ? new BusByStationData()
					: listGroup.get(groupPosition).busByStationDatas
							.get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// 站点其次的具体信息
			return listGroup.get(groupPosition).busByStationDatas == null ? 0
					: listGroup.get(groupPosition).busByStationDatas.size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A single ViewHolder class serves both row types: child rows fill the bus fields, and
			// group rows fill Name, Distance and Arrow.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_deatile, null);
				holder.busLine = (TextView) convertView
						.findViewById(R.id.layout_busLine);
				holder.busStart = (TextView) convertView
						.findViewById(R.id.layout_start);
				holder.busEnd = (TextView) convertView
						.findViewById(R.id.layout_end);
				holder.busTime = (TextView) convertView
						.findViewById(R.id.layout_waitingtime);
				holder.busState = (TextView) convertView
						.findViewById(R.id.layout_busState);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (listGroup.get(groupPosition).busByStationDatas != null) {

				holder.busLine
						.setText(listGroup.get(groupPosition).busByStationDatas
								.get(childPosition).busRoute + "路");
				holder.busStart
						.setText(listGroup.get(groupPosition).busByStationDatas
								.get(childPosition).beginStation);
				holder.busEnd
						.setText(listGroup.get(groupPosition).busByStationDatas
								.get(childPosition).endStation);

				// count is parsed as an integer: "3" shows 3 followed by the arrival text, 0 shows
				// the about-to-arrive text, and any negative value shows the waiting-to-depart
				// text.
				String time = listGroup.get(groupPosition).busByStationDatas
						.get(childPosition).count;
				if (Integer.parseInt(time) > 0) {
					holder.busTime.setText(time);
					holder.busState.setText("站后到达");
				} else if (Integer.parseInt(time) == 0) {
					holder.busTime.setText("");
					holder.busState.setText("即将到站");
				} else {
					holder.busTime.setText("");
					holder.busState.setText("等待发车");
				}

			}

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listGroup.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return listGroup.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.busline_itme1, null);
				holder = new ViewHolder();

				holder.Name = (TextView) convertView
						.findViewById(R.id.busLineList_Name);

				holder.Distance = (TextView) convertView
						.findViewById(R.id.busLineList_Distance);
				holder.Arrow = (TextView) convertView
						.findViewById(R.id.busLineList_Arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.Name.setText(listGroup.get(groupPosition).busstopName);

			// The arrow points up while the group is expanded and down while it is collapsed.
			if (isExpanded) {
				holder.Arrow.setBackgroundResource(R.drawable.jiantou_up);
			} else {
				holder.Arrow.setBackgroundResource(R.drawable.jiantou_down);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are list positions, which shift when listGroup changes, so they are not reported
			// as stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			TextView Name; // 站点 名称
			TextView Distance; // 站点与自己距离
			TextView Arrow; // 箭头标志
			TextView busLine;// 公交线路
			TextView busStart; // 始发站点名称
			TextView busEnd;// 终点站点名称
			TextView busTime; // 剩余站数
			TextView busState;// 车辆状态
		}
	}

	public void setMyAdapter() {

	}

	private Handler stationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			FindBusStationResponse response = (FindBusStationResponse) msg.obj;
			switch (msg.what) {
			case 0:
				setProgressBar(false);
				if (response.data != null && response.data.size() > 0) {
					// Stops are appended to listGroup, and the group indexes used by postGetData
					// and handler refer to this list.
					listGroup.addAll(response.data);

					adapter.notifyDataSetChanged();
				}

				break;
			case 1:
				Toast.makeText(TrafficActivity.this, response.message,
						Toast.LENGTH_SHORT).show();

				setProgressBar(false);
				break;
			case 2:
				Toast.makeText(TrafficActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();

				setProgressBar(false);
				break;
			default:
				break;
			}
		}
	};

	private void postGetBusStation() {
		String getdataUrl = HttpUrl.BaseUrl + "findBusStation";

		RequestAsyncTask postTask = new RequestAsyncTask(this, stationHandler,
				getdataUrl);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// The map coordinates from the fix are converted with PositionUtil before being sent as
		// longitude and latitude, along with a raidus value of 500.
		Gps gps = new PositionUtil().bd09_To_Gps84(myLat, myLng);
		nameValuePair.add(new BasicNameValuePair("longitude", String
				.valueOf(gps.getWgLon())));
		nameValuePair.add(new BasicNameValuePair("latitude", String
				.valueOf(gps.getWgLat())));
		nameValuePair.add(new BasicNameValuePair("raidus", String.valueOf(500)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(new Date().getTime())));
		// Request id 1 goes to stationHandler, which is separate from the route handler, so the
		// two kinds of responses never share a switch.
		postTask.startAsyncTask(1, nameValuePair, new FindBusStationResponse());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are stopped before the map is destroyed; OnUpdateLocation also returns
		// early once mMapView has been set to null.
		mLocationClient.stopLocation();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		// The marker bitmap is recycled only after the map view is destroyed.
		mCurrentMarker.recycle();
	}
}
