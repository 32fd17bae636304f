/*
 * Shows the greenway routes screen: a satellite map centred on the user, a list of routes from the
 * server, each route's recorded track as a green line, and icon markers for its points of
 * interest. onCreate runs the setup in order (views, map, track listener) and then posts the
 * route-list request, whose reply reaches handler on the main thread. For each route, handler asks
 * the trace client for its history track and then calls setMyAdapter. setMyAdapter fills the list
 * and starts a background thread that waits for the downloaded route file and draws it. Markers
 * are added when a history-track callback arrives, and the login-gated buttons share one Intent
 * field.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnTrackListener;
import com.baidu.trace.Trace;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.GreenWayListResponse;
import com.miriria.mode.GreenWayListResponse.GreenWayListData;
import com.miriria.mode.GreenWayListResponse.GreenwayList;
import com.miriria.mode.GreenWayListResponse.PoiList;
import com.miriria.net.RequestAsyncTask;
import com.miriria.service.UpdateService;
import com.miriria.util.BDLocationClient;
import com.miriria.view.CircleImageView;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.jalmebex.manager.DanUilManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * 绿道
 *
 */
public class GreenWayActivity extends BaseActivity implements OnClickListener {
	LatLng ll;
	ListView greenway_list;
	private ProgressDialogBar progressBar;
	Intent intent;
	// 定位相关
	private BDLocationClient mLocationClient;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Cleared after the first location fix, so the camera animates to the user only once and later
	 * fixes only refresh latlng.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private Marker mMarker;
	BitmapDescriptor bitmap = null;
	SettingPreferences pf;
	/**
	 * Last position from LocationListener, or the fixed fallback coordinates when the fix is
	 * outside the expected city.
	 */
	private LatLng latlng;// 纬度
	private InfoWindow mInfoWindow;
	private Marker myLocMarker;
	/**
	 * Route data from the latest successful list reply; mHandler indexes into it with msg.arg1, so
	 * it must be set before any checkActivity reply arrives.
	 */
	GreenWayListData mGWay;
	/**
	 * Points of interest of the first route only; set in setMyAdapter and drawn by addMyMarker
	 * from the history-track callback.
	 */
	List<PoiList> poiList;
	private CircleImageView mUserHead;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_greenway);
		setTranslucentStatus();
		pf = new SettingPreferences(GreenWayActivity.this);
		progressBar = ProgressDialogBar.createDialog(GreenWayActivity.this);
		// The trace client is stored in a static field, so the newest instance replaces any
		// earlier one; onDestroy tears it down.
		client = new LBSTraceClient(GreenWayActivity.this);
		intent = new Intent();
		// 开启定位
		mLocationClient = new BDLocationClient(getApplicationContext());
		mLocationClient.setOnLocationListener(new LocationListener());

		// The order matters: initMapView must create mBaiduMap before any location or track
		// callback can use it, and the request is posted last.
		initView();
		initMapView();
		initOnTrackListener();
		postGetGreenWayData();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only in onCreate, so an avatar saved after visiting the login
		// screen shows up when the user returns.
		super.onResume();
		// Null and empty URLs both fall back to the bundled default head image.
		if (pf.getPhotoUrl() != null && !"".equals(pf.getPhotoUrl())) {
			DanUilManager.getLoader().displayImage(pf.getPhotoUrl(), mUserHead, DanUilManager.getOption());
		} else {
			mUserHead.setBackgroundResource(R.drawable.user_imagehead);
		}
	}

	// 初始化
	public void initView() {
		mUserHead = (CircleImageView) findViewById(R.id.greenway_image);
		greenway_list = (ListView) findViewById(R.id.greenway_list);

		// 返回，退出
		findViewById(R.id.greenway_b).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 打开用户运动界面，须登录
		findViewById(R.id.greenway_image).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty token means not logged in. The same shared intent is reused, so extras
				// put on it by earlier clicks stay attached to later launches.
				if (pf.getTOKEN().equals("")) {
					intent.setClass(GreenWayActivity.this, LoginActivity.class);
					intent.putExtra("IsHomeActivity", true);
				} else {
					intent.setClass(GreenWayActivity.this, GreenWaySportRecordActivity.class);
				}
				startActivity(intent);
			}
		});

		// 排行榜，须登录
		findViewById(R.id.greenway_rank_ll).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (pf.getTOKEN().equals("")) {
					intent.setClass(GreenWayActivity.this, LoginActivity.class);
					intent.putExtra("IsHomeActivity", true);
				} else {
					intent.setClass(GreenWayActivity.this, GreenWayRankActiviy.class);
				}
				 startActivity(intent);

			}
		});

	}

	//百度地图
	public void initMapView() {
		mMapView = (MapView) findViewById(R.id.greenway_bmapView);
		// 显示比例尺与缩放按钮
		mMapView.showScaleControl(true);
		// Zoom buttons are hidden; pinch zoom is still available and only the scale bar is shown.
		mMapView.showZoomControls(false);
		// 获取地图控制器
		mBaiduMap = mMapView.getMap();
		// 卫星地图
		mBaiduMap.setMapType(2);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		//添加坐标显示标示，设置监听
        mBaiduMap.setOnMarkerClickListener(new myMarkerClickListener());

	}
	
	/**
	 * Shows the marker's title in a popup built from a Button view. The title comes from the
	 * Bundle that addMyMarker attaches to each marker, so a marker with no extra info would fail
	 * on getExtraInfo().
	 */
	private class myMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
        public boolean onMarkerClick(Marker marker) {
            // The user's own location marker gets no popup.
            if (marker == myLocMarker) {
            } else {
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.popup);
                OnInfoWindowClickListener listener = null;
                //注意拿到景区信息
                button.setText(marker.getExtraInfo().getString("title"));
                //利用代码改变InfoWindow颜色
                button.setTextColor(getResources().getColor(R.color.color_6060));
                // The popup is drawn 47 pixels above the marker position and has no click
                // listener; showing it replaces any popup already on the map.
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), marker.getPosition(), -47, listener);
                mBaiduMap.showInfoWindow(mInfoWindow);
            }
            // Returning false tells the map that the click was not consumed, so its default
            // marker-click handling still runs.
            return false;
        }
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
		// Guarded because the dialog may have failed to be created; every request and callback
		// path goes through here.
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
				// Set on each show so a stray touch cannot dismiss the dialog while a request is
				// running.
				progressBar.setCanceledOnTouchOutside(false);
			} else {
				progressBar.dismiss();
			}
		}
	}

	public class LocationListener implements BDLocationClient.OnLocationListener {
		@Override
		public void OnUpdateLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			
			String mCity = location.getCity();
			// Only a fix inside the city named in the literal is used. Any other city, or a null
			// city name, centres on the fixed coordinates instead.
			if ("衢州市".equals(mCity)) {
				latlng = new LatLng(location.getLatitude(), location.getLongitude());
			}else{
				latlng = new LatLng(28.975718,118.865666);
			}
			if (isFirstLoc) {
				isFirstLoc = false;
				// The first fix animates to zoom level 15.0; later fixes move nothing.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, 15.0f);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	private OnTrackListener trackListener;

	/**
	 * Static, so these are shared by every instance of this screen and outlive it.
	 */
	protected static Trace trace = null;
	protected static LBSTraceClient client = null;
	/**
	 * Service id sent with every history-track query.
	 */
	protected static long serviceId = 113488;
	private static PolylineOptions polyline = null;
	private int startTime = 0;
	private int endTime = 0;

	private MapStatusUpdate msUpdate = null;
	/**
	 * Accumulates across calls to showHistoryTrack and is never cleared, so a second read appends
	 * to the points already collected.
	 */
	private List<LatLng> pointsLocation = new ArrayList<LatLng>();
	private File updateFile1;
	/**
	 * Runs off the main thread. It polls for the file that UpdateService writes and then hands the
	 * parsed rows to the UI thread.
	 */
	private Runnable readRouteFile = new Runnable() {

		@Override
		public void run() {
			// 线路文件由UpdateService下载（完成后才出现），等它下完再读
			File routeFile = new File(Environment.getExternalStorageDirectory(), "zhqz/aaa.txt");
			// Polls every 100 ms up to 300 times, so it waits at most about 30 seconds. After
			// that, or after an interrupt, it reads whatever is there.
			for (int i = 0; i < 300 && !routeFile.exists(); i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			// The read goes through the application's helper by bare file name. The exists() check
			// above uses the zhqz folder on external storage.
			final List<HashMap<String, String>> dataLocationList = MyApplication.getInstance().read("aaa.txt");
			// 地图只能在主线程里画
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showHistoryTrack(dataLocationList);
				}
			});
		}
	};

	// 初始化轨迹服务监听器
	private void initOnTrackListener() {
		// The trace client calls these callbacks off the main thread. They are the only places
		// that dismiss the progress bar after a successful route-list reply.
		trackListener = new OnTrackListener() {

			@Override
			public void onRequestFailedCallback(String response) {
				setProgressBar(false);
			}

			@Override
			public void onQueryHistoryTrackCallback(String response) {
				super.onQueryHistoryTrackCallback(response);
				setProgressBar(false);
				// 回调不在主线程，标记点回到主线程再加
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addMyMarker(poiList);// 标记点集合
					}
				});
			}
		};
	}

	// 查询历史轨迹
	public void queryHistoryTrack(String entityName, String beginDate, String endDate) {
		int simpleReturn = 0;
		int isProcessed = 1;
		// When the window has never been set, it defaults to the 12 hours (43200 seconds) ending
		// now. The parsed arguments below then replace both ends.
		if (startTime == 0) {
			startTime = (int) ((System.currentTimeMillis() / 1000) - 12 * 60 * 60);
		}
		if (endTime == 0) {
			endTime = (int) (System.currentTimeMillis() / 1000);
		}
		// beginDate and endDate must be decimal strings of Unix seconds that fit in an int.
		// Anything else throws NumberFormatException on the main thread.
		startTime = Integer.parseInt(beginDate);
		endTime = Integer.parseInt(endDate);
		// Requests up to 5000 points on page 1 in a single query, with isProcessed set to 1 and
		// simpleReturn set to 0.
		int pageSize = 5 * 1000;
		int pageIndex = 1;
		client.queryProcessedHistoryTrack(serviceId, entityName, simpleReturn, isProcessed, startTime, endTime,
				pageSize, pageIndex, trackListener);
	}

	public void showHistoryTrack(List<HashMap<String, String>> dataLocationList) {
		LatLng latlng;
		if (dataLocationList != null) {
			for (int i = 0; i < dataLocationList.size(); i++) {
				// Each row needs parseable "latitude" and "longitude" values. A missing or
				// non-numeric value throws, and the rest of the batch is not drawn.
				latlng = new LatLng(Double.valueOf(dataLocationList.get(i).get("latitude")),
						Double.valueOf(dataLocationList.get(i).get("longitude")));
				if (latlng != null) {
					pointsLocation.add(latlng);
				}
			}
		}
		// Draws the whole accumulated list, not only this batch.
		drawHistoryTrack(pointsLocation);
	}

	// 绘制历史轨迹
	public void drawHistoryTrack(List<LatLng> points) {
		// No points clears the stored polyline and shows a toast. Exactly one point does nothing,
		// because a line needs at least two.
		if (points == null || points.size() == 0) {
			Toast.makeText(this, "当前查询无轨迹点", Toast.LENGTH_SHORT).show();
			polyline = null;
		} else if (points.size() > 1) {
			polyline = new PolylineOptions().width(5).color(Color.GREEN).points(points);
			addMarker();
		}
	}

	public void addMarker() {
		// msUpdate is only ever null in the code here, so in practice this only adds the stored
		// polyline overlay.
		if (msUpdate != null) {
			mBaiduMap.setMapStatus(msUpdate);
		}
		if (polyline != null) {
			mBaiduMap.addOverlay(polyline);
		}
	}

	// 添加数据到Adapter 给出当前路线的所有景区列表
	public void setMyAdapter(GreenWayListData gWaylist) {
		// 读的就是UpdateService下完才出现的线路文件：下载没成功时下次进来会再下
		updateFile1 = new File(Environment.getExternalStorageDirectory(), "zhqz/aaa.txt");
		// The download starts only when the server gave a path and the file is not already on
		// disk. An existing file is never re-downloaded.
		if (gWaylist.pointDataPath != null && !"".equals(gWaylist.pointDataPath)) {
			if (!updateFile1.exists()) {
				Intent updateIntent = new Intent(GreenWayActivity.this, UpdateService.class);
				updateIntent.putExtra("app_name", "aaa");
				updateIntent.putExtra("downurl", gWaylist.pointDataPath);
				updateIntent.putExtra("type", 1);
				startService(updateIntent);
			}
		}

		// The reader thread starts whether or not a download was needed, and it waits for the file
		// in either case.
		new Thread(readRouteFile).start();
		// Requires a non-empty greenwayList. An empty list throws IndexOutOfBoundsException before
		// the adapter is set.
		poiList = gWaylist.greenwayList.get(0).poiList;
		GreenWayAdapter adapter = new GreenWayAdapter(GreenWayActivity.this, gWaylist.greenwayList);
		greenway_list.setSelector(R.color.transparent);
		greenway_list.setAdapter(adapter);
	}

	/**
	 * 获取默认的文件路径
	 *
	 * @return 外部存储中 aaa.txt 的路径，不存在时返回 "不适用"
	 */
	public static String getDefaultFilePath() {
		// When the file is absent, the literal placeholder string is returned instead of a path,
		// so callers must compare against it.
		String filepath = "不适用";
		// Looks in the root of external storage, not in the zhqz folder used by the download and
		// the reader.
		File sdFile = new File(Environment.getExternalStorageDirectory(), "aaa.txt");
		if (sdFile.exists()) {
			filepath = sdFile.getAbsolutePath();
		}
		return filepath;
	}

	/**
	 * 在地图上显示点
	 * 
	 * @param poilist
	 */
	public void addMyMarker(List<PoiList> poilist) {
		// Chooses an icon for each point by matching its exact title, and by type "1". Later
		// checks override earlier ones, so a "1公里" title wins over type "1". When nothing matches,
		// the icon chosen for the previous point is reused.
		for (int i = 0; i < poilist.size(); i++) {
			if (poilist.get(i).title.equals("洗手间")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.lvdao_image_icon_2);
			}
			if (poilist.get(i).title.equals("小卖铺")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.lvdao_image_icon_3);
			}
			if (poilist.get(i).title.equals("公园")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.lvdao_image_icon_4);
			}
			if (poilist.get(i).title.equals("就医点")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.lvdao_image_icon_5);
			}
			if (poilist.get(i).title.equals("补给点")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.lvdao_image_icon_6);
			}
			if (poilist.get(i).title.equals("起终点")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.zhongdianqidian_bg);
			}
			if (poilist.get(i).type.equals("1")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.lvdao_image_icon_4);
			}
			if (poilist.get(i).title.equals("1公里")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gongli_1_bg);
			}
			if (poilist.get(i).title.equals("2公里")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gongli_2_bg);
			}
			if (poilist.get(i).title.equals("3公里")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gongli_3_bg);
			}
			if (poilist.get(i).title.equals("4公里")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gongli_4_bg);
			}
			if (poilist.get(i).title.equals("5公里")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gongli_5_bg);
			}
			if (poilist.get(i).title.equals("6公里")) {
				bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gongli_6_bg);
			}
			// Coordinates come as strings and are parsed with Double.valueOf, so a null or
			// malformed value throws. zIndex 9 draws markers above the track line.
			MarkerOptions ooA = new MarkerOptions()
					.position(new LatLng(Double.valueOf(poilist.get(i).latitude), Double.valueOf(poilist.get(i).longitude)))
					.icon(bitmap).zIndex(9).draggable(true);
			mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
			//添加坐标信息
            Bundle bundle = new Bundle();
            bundle.putString("title",poilist.get(i).title);
            mMarker.setExtraInfo(bundle);
		}
	}

	/**
	 * 获取后台 绿道全部线路
	 * PageNo 服务器在哪一页开始取，值大于1 PageSize 取多少条数据
	 */
	private void postGetGreenWayData() {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(GreenWayActivity.this, handler,
				HttpUrl.BaseUrl + "findGreenwayList");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		// Always asks for page 1 with 15 rows, so routes beyond the first 15 are never loaded.
		nameValuePair.add(new BasicNameValuePair("pageNo", "1"));
		nameValuePair.add(new BasicNameValuePair("pageSize", "15"));
		nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(this)));
		// Client time in milliseconds since the epoch, sent as a decimal string.
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(0, nameValuePair, new GreenWayListResponse());
	}

	/**
	 * 进入线路前，判断用户是否登录,同时判断用户参加该线路活动的状态<br>
	 * token 用户的唯一标示 activityId 活动id
	 * 
	 * @param activityId
	 */
	private void postActivityData(String activityId, int position) {
		setProgressBar(true);
		// The reply goes to mHandler, which reads msg.arg1 as a row index into mGWay.greenwayList.
		// The position given here is meant to be that row.
		RequestAsyncTask postTask = new RequestAsyncTask(GreenWayActivity.this, mHandler,
				HttpUrl.BaseUrl + "user/checkActivity");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		nameValuePair.add(new BasicNameValuePair("token", pf.getTOKEN()));
		nameValuePair.add(new BasicNameValuePair("activityId", activityId));
		nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(position, nameValuePair, new BaseResponse());
	}

	/**
	 * Builds one row per route, with text fields and the route's comma-separated tags laid out in
	 * rows of weighted labels.
	 */
	public class GreenWayAdapter extends BaseAdapter {
		int index = 0;
		private LayoutInflater mInflater;
		private Context context;
		List<GreenwayList> gwlist;

		public GreenWayAdapter(Context context, List<GreenwayList> list) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.gwlist = list;
		}

		@Override
		public int getCount() {
			// Row count is exactly the size of the list given to the constructor; the list must
			// not be null.
			return gwlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is made on every call but is replaced by the stored one when
			// convertView is recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gway_list_item, null);
				holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.didian_layout);
				holder.Imageview = (ImageView) convertView.findViewById(R.id.gway_image);
				holder.Name = (TextView) convertView.findViewById(R.id.gway_name);
				holder.Distance = (TextView) convertView.findViewById(R.id.gway_dis);
				holder.walk = (TextView) convertView.findViewById(R.id.gway_walk);
				holder.riding = (TextView) convertView.findViewById(R.id.gway_riding);
				holder.detail = (TextView) convertView.findViewById(R.id.gway_detail);
				holder.expanded = (TextView) convertView.findViewById(R.id.gway_isExpanded);
				holder.enter = (TextView) convertView.findViewById(R.id.gway_enter);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.Imageview.setBackgroundResource(R.drawable.lvdao_hongdian);
			holder.Name.setText(gwlist.get(position).name);
			holder.Distance.setText(gwlist.get(position).distance + "公里");
			holder.walk.setText("约" + gwlist.get(position).walk + "分钟");
			holder.riding.setText("约" + gwlist.get(position).bike + "分钟");
			holder.detail.setText(gwlist.get(position).discription);
			holder.enter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 进入界面
					if (pf.getTOKEN().equals("")) {
						intent.setClass(GreenWayActivity.this, LoginActivity.class);
						intent.putExtra("IsHomeActivity", true);
						startActivity(intent);
					} else {
						intent.setClass(GreenWayActivity.this, GreenWaySportActivity.class);
						intent.putExtra("GWNAME", gwlist.get(position).name);
						intent.putExtra("GWID", gwlist.get(position).id);
						intent.putExtra("ACTIVITYID", gwlist.get(position).activityId);
						intent.putExtra("poiList", (Serializable) gwlist.get(position).poiList);
						startActivity(intent);
					}
				}
			});
			// 花样搜索：行会被复用，先清掉上一条线路的标签，每次按本行重建
			holder.linearLayout.removeAllViews();
			{
				String viewText = gwlist.get(position).view;
				// Tags are split on the full-width comma "，". A null view string throws, and a
				// string without that comma gives a single tag.
				String[] strs = viewText.split("，");
				int size = strs.length;
				LinearLayout.LayoutParams layoutParamshl = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ArrayList<TextView> childItems = new ArrayList<TextView>();
				/**
				 * 变量：总项数 含义：为了不使条目超出父布局范围，加入此变量可以计算已摆放的部分是否有超出父布局范围的危险
				 */
				int totalItems = 0;
				LinearLayout horizLL = null;
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i < size; i++) {
					String item = strs[i];
					int length = item.length();
					// Tags are scored by length: under 4 characters scores 1, under 8 scores 2,
					// otherwise 3. Tags of lengths 2, 2, 6 and 3 score 1+1+2+1 = 5, which closes
					// the row after the fourth tag.
					if (length < 4) {
						itemParams.weight = 1F;
						totalItems += 1;
					} else if (length < 8) {
						itemParams.weight = 2F;
						totalItems += 2;
					} else {
						itemParams.weight = 3F;
						totalItems += 3;
					}
					// Width 0 together with a weight makes the labels in a row share its width in
					// proportion to their weights.
					itemParams.width = 0;
					itemParams.setMargins(8, 8, 8, 8);

					TextView childItem = (TextView) mInflater.inflate(R.layout.item_textview, null);
					childItem.setText(item);
					childItem.setTag(item);
					childItem.setLayoutParams(itemParams);
					childItems.add(childItem);
					/**
					 * 总项数达到5时，装载容器，加入父布局，并重置变量进入下次循环
					 */
					if (totalItems >= 5) {
						horizLL = new LinearLayout(context);
						horizLL.setOrientation(LinearLayout.HORIZONTAL);
						horizLL.setLayoutParams(layoutParamshl);
						for (TextView addBtn : childItems) {
							horizLL.addView(addBtn);
						}
						holder.linearLayout.addView(horizLL);
						childItems.clear();
						totalItems = 0;
					}
				}

				/**
				 * 当循环结束后，若容器中仍有控件存活，将容器装载
				 */
				if (!childItems.isEmpty()) {
					horizLL = new LinearLayout(context);
					horizLL.setOrientation(LinearLayout.HORIZONTAL);
					horizLL.setLayoutParams(layoutParamshl);
					for (TextView addBtn : childItems) {
						horizLL.addView(addBtn);
					}
					holder.linearLayout.addView(horizLL);
					childItems.clear();
				}
				if (strs != null && strs.length > 0) {
				}
				index++;
			}
			return convertView;

		}

		class ViewHolder {
			TextView entrance;
			LinearLayout linearLayout;
			TextView Name;
			ImageView Imageview;
			TextView Distance;
			TextView walk;
			TextView riding;
			TextView detail;
			TextView expanded;
			TextView enter;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A non-null msg.obj is needed on every reply, since res.code is read with no null
			// check.
			BaseResponse res = (BaseResponse) msg.obj;
			setProgressBar(false);
			intent.setClass(GreenWayActivity.this, GreenWaySportActivity.class);
			// 判断用户是否有权限进入此线路
			if (res.code == 200) {
				intent.putExtra("GWNAME", mGWay.greenwayList.get(msg.arg1).name);
				intent.putExtra("GWID", mGWay.greenwayList.get(msg.arg1).id);
				intent.putExtra("ACTIVITYID", mGWay.greenwayList.get(msg.arg1).activityId);
				intent.putExtra("poiList", (Serializable) mGWay.greenwayList.get(msg.arg1).poiList);
				startActivity(intent);
			} else {
				Toast.makeText(GreenWayActivity.this, res.message, Toast.LENGTH_SHORT).show();
			}

		};
	};

	/**
	 * 获取绿道全部线路
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// In case 0, res must be non-null. Cases 1 and 2 use only the toast, but msg.obj is
			// still cast first.
			GreenWayListResponse res = (GreenWayListResponse) msg.obj;
			switch (msg.what) {
			case 0:
				if (res.data != null) {
					// One history-track query is made per route, and each query's callback later
					// adds markers and dismisses the progress bar.
					for (int i = 0; i < res.data.greenwayList.size(); i++) {
						queryHistoryTrack(res.data.greenwayList.get(i).entityName,
								res.data.greenwayList.get(i).traceBeginDate, res.data.greenwayList.get(i).traceEndDate);
					}
					// Stored before setMyAdapter so that the list's enter flow and mHandler can
					// index into it.
					mGWay = res.data;
					setMyAdapter(mGWay);
				}
				break;
			case 1:
				Toast.makeText(GreenWayActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				setProgressBar(false);
				break;

			case 2:
				Toast.makeText(GreenWayActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				setProgressBar(false);
				break;
			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static client is destroyed here, and a new instance's onCreate creates a new one.
		client.onDestroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Setting this to null is what makes LocationListener drop fixes that arrive later.
		mMapView = null;
		// 回收 bitmap 资源
		if (bitmap != null) {
			// Only the last icon descriptor held in bitmap is recycled; the descriptors already
			// handed to markers are left alone.
			bitmap.recycle();
		}
	}
}
