/*
 * Shows live status for one bus route at a chosen stop, using BusByStationData passed in as the
 * "listChild" extra. Each time the screen resumes, and after a refresh or a stop tap, it fires two
 * requests: the route's stop list (findBusRoute, code 0) and GPS arrival data for the current stop
 * (findBusGps, code 1). The handler stores the stop list in mList. When a GPS reply arrives and
 * mList is already filled, it rebuilds a one-row grid of stops and posts a -12 message to scroll
 * the selected stop into view. The two replies can arrive in either order, and the grid is only
 * drawn when the stop list came first.
 */
package com.miriria.zhqz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.miriria.adapter.TimeLineAdapter;
import com.miriria.base.BaseActivity;
import com.miriria.mode.BusByStationData;
import com.miriria.mode.BusLocationData;
import com.miriria.mode.FindBusLocationResponse;
import com.miriria.mode.GPSInfo;
import com.miriria.mode.GPSResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.SharedConfig;
import com.miriria.widget.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

@SuppressLint("HandlerLeak")
public class BusActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Button title_btn_L;// 左按钮
	private Button title_btn_R;// 右按钮
	private TextView T_text;// 标题
	
	private TextView begin;//起点
	private TextView end;//终点
	private TextView busTime;//首班末班
	private TextView arrivetime;//下一班车
	private TextView stationnum;//车第几站到达本站
	private TextView stationline;//站路线
	private TextView waitingstation;//候车站
    /**
     * Name of the highlighted stop; it starts from the passed-in data and changes on grid taps,
     * and the -12 scroll uses it to locate that stop.
     */
    private String busStopName;
    /**
     * Stays null until the first onResume copies mData.zdbh; after that, grid taps overwrite it,
     * so later resumes keep the user's chosen stop.
     */
    private String stationNum;
	private GridView gridView;
	HorizontalScrollView hsv;
	LatLng ll;
	SharedConfig spf;
	
    /**
     * Stop list from the latest route reply, replaced as a whole each time; grid positions index
     * into it.
     */
    private ArrayList<BusLocationData> mList;
	private ProgressDialogBar progressBar;
	private BusByStationData mData;
	private GPSInfo gpsData;
	double Lat = 0;
	double Lng = 0;
	private TimeLineAdapter adapter;

	/**
	 * Every incoming message, including the internal -12 scroll, hides the loading dialog, so the
	 * first of the two replies already hides it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setProgressBar(false);
			switch (msg.what) {
			case 0:
				switch (msg.arg1) {
				case 0:
					FindBusLocationResponse res = (FindBusLocationResponse)msg.obj;
					if(res.data != null){
						if (mList != null && mList.size() > 0) {
							mList.clear();
						}
                       mList = res.data; 
					}
					
					break;
				case 1:
					GPSResponse response = (GPSResponse)msg.obj;
					if(response.data == null){
						break;
					}
					gpsData = response.data;
					// count "0" means the bus is about to arrive, "-1" means it is waiting to
					// depart, and any other value N is shown as N stops until it reaches this
					// stop, e.g. "3" gives "3站后到达本站".
					if(gpsData.count.equals("0")){
						arrivetime.setText("下一班车");
						stationnum.setText("即将到站");
					}else if(gpsData.count.equals("-1")){
						arrivetime.setText("下一班车");
						stationnum.setText("等待发车");
					}else{
						arrivetime.setText("下一班车");
						stationnum.setText(gpsData.count +"站后到达本站");
					}
					// The grid is rebuilt only when the route reply has already filled mList;
					// otherwise only the arrival text changes this round.
					if(mList != null&& mList.size() >0){
						if(response.data != null){
							showData(mList, response.data,busStopName);
						}
					}
					break;
				}
				break;
			// Only route replies (arg1 0) show their error message; error replies to the GPS
			// request do nothing here.
			case 1:
				switch (msg.arg1) {
				case 0:
					FindBusLocationResponse res = (FindBusLocationResponse)msg.obj;
					Toast.makeText(BusActivity.this, res.message, Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case 2:
				Toast.makeText(BusActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			// Finds the index i of the selected stop and scrolls by arg1 (the item width) times (i
			// - 3). With a 140 px item and i = 6 this scrolls 420 px, leaving three stops visible
			// to its left; stops 0 to 3 need no scroll.
			case -12://gridview滚动
				for(int i=0;i<mList.size();i++){
					if(mList.get(i).busstopName.equals(busStopName)){
						if(i > 3){
							hsv.smoothScrollTo(msg.arg1*(i-3), 0);
						}
						adapter.notifyDataSetChanged();//重绘
					}
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus);
		setTranslucentStatus();
		progressBar = ProgressDialogBar.createDialog(BusActivity.this);
		spf =new SharedConfig(this);
		Intent intent = getIntent();
		mData = (BusByStationData) intent.getSerializableExtra("listChild");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        if (stationNum == null) {
            stationNum = mData.zdbh;
        }
		postGetData(HttpUrl.BaseUrl + "findBusRoute");
		postGetGPSData(stationNum);
	}

	private void initView() {
		T_text = (TextView) findViewById(R.id.title_text);
		
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		title_btn_R.setBackgroundResource(R.drawable.traffic_number_nav_icon);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		title_btn_R.setOnClickListener(this);
		
		hsv = (HorizontalScrollView) findViewById(R.id.bus_hsv);
		begin = (TextView) findViewById(R.id.bus_begin);
		end = (TextView) findViewById(R.id.bus_end);
		busTime = (TextView) findViewById(R.id.bus_beginandendTime);
		arrivetime = (TextView) findViewById(R.id.bus_arrivetime);
		stationnum = (TextView) findViewById(R.id.bus_stationnum);
		stationline = (TextView) findViewById(R.id.bus_stationline);
		waitingstation = (TextView) findViewById(R.id.bus_waitingstation);
		stationline.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setHorizontalSpacing(0);
		gridView.setSelector(R.color.transparent);
		gridView.setOnItemClickListener(this);

		refreshShowData(mData);
	}
	public void showData( ArrayList<BusLocationData> data, GPSInfo gpsData,String busstopName) {
        // Rebuilds the adapter on every call, so the highlighted stop and GPS data passed here
        // replace the previous grid state.
        adapter = new TimeLineAdapter(BusActivity.this, data,gpsData,busstopName);
		gridView.setAdapter(adapter);
		int size = data.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Widths are in dp scaled by density: with 10 stops at density 2, each column is 140 px
		// and the grid is 1400 - 192 = 1208 px wide.
		int allWidth = (int) (70 * size * density -192);
		int itemWidth = (int) (70 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		// One column per stop keeps all stops in a single row that the HorizontalScrollView can
		// scroll sideways.
		gridView.setNumColumns(size);
		// The scroll is posted rather than done here, so it runs in a later round of the message
		// queue, after the new adapter and layout values have been applied.
		Message message = new Message();
		message.what =-12;
		message.arg1 = itemWidth;
		handler.sendMessage(message);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes mList, so a tap selects the stop at the same place in the latest route
		// list.
		busStopName = mList.get(position).busstopName;
        stationNum = String.valueOf(mList.get(position).zdbh);
        // The tapped position goes to the adapter at once, and then both requests are re-sent for
        // the new stop.
        adapter.refreshData(mList,gpsData,position,busStopName);
        waitingstation.setText(busStopName);
        postGetData(HttpUrl.BaseUrl + "findBusRoute");
		postGetGPSData(stationNum);
		
	}
	
	public void refreshShowData(BusByStationData data) {
		// Fills the header from the passed-in data, so the screen shows something before any
		// network reply.
		T_text.setText(data.busRoute+"路");
		// 起点
		begin.setText(data.beginStation);
		// 终点
		end.setText(data.endStation);
		// 首班时间
		String beginTime = getIntent().getStringExtra("beginTime");
		String endTime = getIntent().getStringExtra("endTime");
		// If either time extra is null or empty, the time line is left blank instead of showing
		// half a range.
		if(beginTime == null || "".equals(beginTime) || endTime == null || "".equals(endTime)){
			busTime.setText("");
		}else {	
			// Each time loses its last three characters, e.g. "06:30:00" becomes "06:30", giving
			// "06:30 — 22:00".
			busTime.setText(beginTime.subSequence(0, beginTime.length()-3) + " — " + endTime.subSequence(0, endTime.length()-3));	
		}
		// Uses the same three-way mapping of count as the GPS reply in the handler.
		if (data.count.equals("0")) {
			arrivetime.setText("下一班车");
			stationnum.setText("即将到达");
		} else if (data.count.equals("-1")) {
			arrivetime.setText("下一班车");
			stationnum.setText("等待发车");
		} else {
			arrivetime.setText("下一班车");
			stationnum.setText(data.count + "站后到达本站");
		}
		
        busStopName = data.busstopName;
		waitingstation.setText(busStopName);
	}

	/**
	 * Sends the route id, the URL-encoded UTF-8 direction, the route and the current time in
	 * milliseconds, tagged as code 0 so the handler reads a FindBusLocationResponse.
	 */
	private void postGetData(String url) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(BusActivity.this,
				handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		try {
			nameValuePair.add(new BasicNameValuePair("xlbh", mData.busXlbh));
			nameValuePair.add(new BasicNameValuePair("direction",URLEncoder.encode(mData.routeDirection, "utf-8")));
			nameValuePair.add(new BasicNameValuePair("route", mData.route));
			nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(new Date().getTime())));
			postTask.startAsyncTask(0, nameValuePair,new FindBusLocationResponse());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Same route and direction as postGetData, plus the stop id zdbh, tagged as code 1 so the
	 * handler reads a GPSResponse.
	 */
	private void postGetGPSData(String zdbh) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(BusActivity.this,
				handler, HttpUrl.BaseUrl + "findBusGps");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		try {
			nameValuePair.add(new BasicNameValuePair("xlbh", mData.busXlbh));
			nameValuePair.add(new BasicNameValuePair("direction",URLEncoder.encode(mData.routeDirection, "utf-8")));
			nameValuePair.add(new BasicNameValuePair("zdbh", zdbh));
			nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(new Date().getTime())));
			postTask.startAsyncTask(1, nameValuePair,new GPSResponse());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	private void setProgressBar(Boolean visiable) {
		// Guards against a dialog that was never created; both requests call this with true before
		// they are sent.
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_btn_left:
			// Returns RESULT_OK with an empty intent to whichever screen started this one.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.bus_stationline:
			intent.setClass(BusActivity.this, LocationDetaileActivity.class);
			// Passes the current stop name so the location screen opens on that stop.
			intent.putExtra("Station", busStopName);
			startActivity(intent);
			break;

		case R.id.title_btn_right:
			// The right title button re-sends both requests for the current stop, refreshing
			// positions and arrival text.
			postGetData(HttpUrl.BaseUrl + "findBusRoute");
			postGetGPSData(stationNum);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
