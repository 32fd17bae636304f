/*
 * Shows the buses approaching one station on one line. The Line, Begin, End and Station extras are
 * URL-encoded and posted to findMoreBusLocation as soon as onCreate has built the views. The
 * result comes back through the handler field, which dismisses the progress dialog and then either
 * fills the list through setMyAdapter or shows a toast. Each row shows its 1-based order, the
 * passed station, time, plate and traffic text, and a distance label derived from the station
 * count. A location client is also set up, and its listener keeps the latest position in ll.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.miriria.base.BaseActivity;
import com.miriria.mode.FindMoreBusLocationResponse;
import com.miriria.net.HttpUrl;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.BDLocationClient;
import com.miriria.widget.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoreBusLocationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	private ListView busList;
	private String line;
	private String begin;
	private String end;
	private String station;
	private TextView layout_line;
	private TextView layout_begin;
	private TextView layout_end;
	private TextView layout_station;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morebus);
		setTranslucentStatus();
		// Created before postGetData runs, because that call shows this dialog.
		progressBar = ProgressDialogBar.createDialog(this);

		mLocationClient = new BDLocationClient(getApplicationContext());
		mLocationClient.setOnLocationListener(new LocationListener());

		// These four extras are later passed to URLEncoder.encode, which throws
		// NullPointerException on null, so all four must be present in the starting intent.
		line = getIntent().getStringExtra("Line");
		begin = getIntent().getStringExtra("Begin");
		end = getIntent().getStringExtra("End");
		station = getIntent().getStringExtra("Station");
		initView();
		postGetData(HttpUrl.BaseUrl + "findMoreBusLocation");
	}

	public void initView() {

		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText(getIntent().getStringExtra("Station"));
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		
		layout_line = (TextView) findViewById(R.id.morebus_top_line);
		layout_begin = (TextView) findViewById(R.id.morebus_top_begin);
		layout_end = (TextView) findViewById(R.id.morebus_top_end);
		layout_station = (TextView) findViewById(R.id.morebus_top_station);
	};

	/**
	 * Called once per successful response. It rewrites the header from the extras and sets a new
	 * adapter, replacing any rows shown before.
	 */
	public void setMyAdapter(List<FindMoreBusLocationResponse.MoreBusLocationData> data) {

		layout_line.setText(line);
		layout_begin.setText(begin);
		layout_end.setText(end);
		layout_station.setText(station);
		
		busList = (ListView) findViewById(R.id.morebus_listView1);
		MyAdapter adapter = new MyAdapter(this, data);
		busList.setAdapter(adapter);

	}

	public class MyAdapter extends BaseAdapter {

		private Context context;
		private List<FindMoreBusLocationResponse.MoreBusLocationData> data;

		public MyAdapter(Context context, List<FindMoreBusLocationResponse.MoreBusLocationData> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// data is the response list, which the handler has already checked is not null.
			return data.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.layout_morebus, null);

				viewHolder.linearlayoutbg = (LinearLayout) view
						.findViewById(R.id.morebus_waitingtime_ll);
				viewHolder.busState = (TextView) view
						.findViewById(R.id.morebus_state);
				viewHolder.busPosition = (TextView) view
						.findViewById(R.id.morebus_position);
				viewHolder.busStation = (TextView) view
						.findViewById(R.id.morebus_station);
				viewHolder.busTime = (TextView) view
						.findViewById(R.id.morebus_time);
				viewHolder.busLicensePlate = (TextView) view
						.findViewById(R.id.morebus_licensePlate);
				viewHolder.busJam = (TextView) view
						.findViewById(R.id.morebus_trafficJam);

				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Rows are numbered from 1 in list order.
			viewHolder.busPosition.setText(String.valueOf(position + 1));

			// The raw stationNum is set first and then overwritten by the distance label below.
			viewHolder.busState.setText(data.get(position).getStationNum());
			viewHolder.busStation.setText("已过" + data.get(position).getStation());
			viewHolder.busTime.setText(data.get(position).getTime());
			// stationNum is parsed as an integer: null counts as 0, and a non-numeric string
			// throws NumberFormatException out of getView.
			String stationNum = data.get(position).getStationNum();
			int number = 0;
			if (stationNum != null) {
				number = Integer.parseInt(stationNum);
			}

			// Any count of 1 or more shows the fixed 1.5Km label, so "3" gives 1.5Km, while "0" or
			// null shows the arriving label.
			if (number >= 1) {
				viewHolder.busState.setText("1.5Km");
			} else {
				viewHolder.busState.setText("即将到达");
			}

			viewHolder.busLicensePlate.setText(data.get(position)
					.getLicensePlate());
			viewHolder.busJam.setText(data.get(position).getTrafficJam());
			return view;
		}

		public class ViewHolder {

			TextView busState; // 距离
			TextView busPosition; // 站点序列
			TextView busStation; // 已经过站点
			TextView busTime; // 时间
			TextView busLicensePlate; // 车牌
			TextView busJam; // 交通拥堵情况
			LinearLayout linearlayoutbg;
		}

	}

	private BDLocationClient mLocationClient;
	LatLng ll;

	public class LocationListener implements BDLocationClient.OnLocationListener {

		@Override
		public void OnUpdateLocation(BDLocation location) {
			// Each update replaces ll with the newest latitude and longitude.
			ll = new LatLng(location.getLatitude(), location.getLongitude());
		}

	}


	/**
	 * 获取数据
	 */
	private void postGetData(String url) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler,url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// If encoding throws, the stack trace is printed and the request is not started.
		try {

			nameValuePair.add(new BasicNameValuePair("line", URLEncoder.encode(
					line, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("begin", URLEncoder.encode(
					begin, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("end", URLEncoder.encode(
					end, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("station", URLEncoder
					.encode(station, "UTF-8")));

			Date date = new Date();
			long time = date.getTime();
			nameValuePair.add(new BasicNameValuePair("timeStamp", String
					.valueOf(time)));
			// Request code 0. This activity's handler switches only on msg.what and does not read
			// arg1.
			postTask.startAsyncTask(0, nameValuePair,
					new FindMoreBusLocationResponse());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private ProgressDialogBar progressBar;

	private void setProgressBar(Boolean visiable) {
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

		// Only the back button in the title bar is handled; it closes the activity.
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// obj is cast before the status check; case 1 reads its message field for the toast.
			FindMoreBusLocationResponse res = (FindMoreBusLocationResponse) msg.obj;
			// Dismissed before the switch, so every status, including unknown ones, hides the
			// dialog.
			setProgressBar(false);
			switch (msg.what) {
			case 0:
				// A null data list leaves the list and header untouched.
				if (res.data != null) {
					setMyAdapter(res.data);
				}
				break;

			case 1:
				Toast.makeText(MoreBusLocationActivity.this, res.message, Toast.LENGTH_SHORT).show();
				break;
				
			case 2:
				Toast.makeText(MoreBusLocationActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

}
