/*
 * Shows the air-quality detail of one monitoring station: a header with AQI, level, description,
 * main pollutant, address, date and a rotated dial pointer, followed by a list of pollutant rows.
 * onCreate builds the views and, when a network is present, posts a request with the station id
 * taken from the launching intent. The reply comes back on `handler`, which refills the shared
 * adapter list and keeps the response in `pRes`. It then starts a thread whose only job is to
 * message `headHandler`, and that handler draws the header on the main thread.
 */
package com.miriria.environmentfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.mode.AirDetaileResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class AirDetaileActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView T_text;
	private Button title_btn_L;
	private Button title_btn_R;

	// head menber
	private TextView airdetaile_aqi;
	private TextView airdetaile_level;
	private TextView airdetaile_desc;
	private TextView airdetaile_pm25;
	private TextView airdetaile_address;
	private TextView airdetaile_date;
	private ImageView aqipoint;
	/**
	 * Reused for every header update; setRotate replaces the whole transform, so no earlier angle
	 * is added onto the new one.
	 */
	private Matrix matrix = new Matrix();
	private Bitmap bitmap2;
	// --------

	private ListView mAirDetaileList;

	/**
	 * The same list object is handed to MyAdapter, so the adapter's addData and refreshData change
	 * this field too.
	 */
	List<AirDetaileResponse.Items> mData;
	MyAdapter adapter;

	private View mHeadView;

	private ProgressDialogBar progressBar;

	/**
	 * Passed as the request method and read back from msg.arg1 to decide between replacing the
	 * rows and appending to them.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;

	/**
	 * Last process_response from a REFRESH reply; it is written by `handler` and read by
	 * `headHandler`.
	 */
	AirDetaileResponse.Process_response pRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airdetaile);
		setTranslucentStatus(); // 状态栏设置透明
		progressBar = ProgressDialogBar.createDialog(this);
		initView();
	}

	public void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("空气详情");
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_R.setBackgroundResource(R.drawable.traffic_number_nav_icon);
		title_btn_L.setOnClickListener(this);
		title_btn_R.setOnClickListener(this);
		airdetaile_aqi = (TextView) findViewById(R.id.airdetaile_aqi);
		airdetaile_level = (TextView) findViewById(R.id.airdetaile_level);
		airdetaile_desc = (TextView) findViewById(R.id.airdetaile_air_desc);
		airdetaile_pm25 = (TextView) findViewById(R.id.airdetaile_pm25);
		airdetaile_address = (TextView) findViewById(R.id.airdetaile_address);
		airdetaile_date = (TextView) findViewById(R.id.airdetaile_date);
		aqipoint = (ImageView) findViewById(R.id.airdetaile_aqipoint);

		// init list
		mHeadView = getLayoutInflater().inflate(R.layout.airdetail_list_head,
				null);

		mAirDetaileList = (ListView) findViewById(R.id.airdetail_list);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		mAirDetaileList.addHeaderView(mHeadView); // 添加headerview
		mData = new ArrayList<AirDetaileResponse.Items>();
		adapter = new MyAdapter(this, mData);
		mAirDetaileList.setAdapter(adapter);
		mAirDetaileList.setSelector(com.jalmebex.R.color.transparent);

		// Without a network no request is made, so the list stays empty and no failure view is
		// shown.
		if (hasNetWork()) {
			String airDetaile_url = HttpUrl.BaseUrl + "findAirDetail";

			postGetData(airDetaile_url, REFRESH);
		}

	}

	// 设置列表，头
	private void setHeadData(AirDetaileResponse.Process_response data) {

		airdetaile_aqi.setText(String.valueOf(data.aqi));
		airdetaile_level.setText(data.level_desc);
		airdetaile_desc.setText(data.air_desc);
		String main = data.main_pol;
		// A null or empty main pollutant is shown as "无" so the field is never left blank.
		if (main != null && !main.equals("")) {

			airdetaile_pm25.setText(main);
		} else {
			airdetaile_pm25.setText("无");
		}

		airdetaile_address.setText(data.address);
		airdetaile_date.setText(data.date);

		/* 实现仪表盘 */
		bitmap2 = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.hb_xq_icon_2x)).getBitmap();// 加载仪表盘指针图片
		int aqi = data.aqi;

		// Each AQI band of 50 gets its own dial angle, from 0 up to 294 degrees; for example AQI
		// 120 falls in the 100–150 band and turns the pointer 114 degrees.
		if (aqi <= 50) {
			matrix.setRotate(0);// 优
		} else if (aqi > 50 && aqi <= 100) {
			matrix.setRotate(54);// 良
		} else if (aqi > 100 && aqi <= 150) {
			matrix.setRotate(114);// 轻度污染
		} else if (aqi > 150 && aqi <= 200) {
			matrix.setRotate(174);// 中度污染
		} else if (aqi > 200 && aqi <= 250) {
			matrix.setRotate(234);// 重度污染
		} else if (aqi > 250 && aqi <= 300) {
			matrix.setRotate(294);// 严重污染
		}

		// createBitmap applies the matrix into a new bitmap rather than rotating the view; passing
		// true filters the edges of the rotated image.
		bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(),
				bitmap2.getHeight(), matrix, true);
		aqipoint.setImageBitmap(bitmap2);

		// These column headings are found through the activity, which searches the whole view
		// tree, including the header view added to the list.
		TextView name = (TextView)findViewById(R.id.airdetaile_list_name);
		TextView concentration = (TextView)findViewById(R.id.airdetaile_list_concentration);
		TextView standard = (TextView)findViewById(R.id.airdetaile_list_standard);
		
		name.setText("检测因子");
		concentration.setText("浓度");
		standard.setText("达标情况");
	}

	// 联网条件下获取
	private void postGetData(String url, int method) {
		// The progress dialog opened here is dismissed in `handler`, whatever result code arrives.
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        Date date = new Date();
        long time = date.getTime();
		nameValuePair
				.add(new BasicNameValuePair("citycode", "330800"));
		// siteId is the extra put by the station list when a row is tapped; if the extra is
		// missing, the parameter value is null.
		nameValuePair.add(new BasicNameValuePair("siteId", this.getIntent()
				.getStringExtra("siteId")));
		nameValuePair
				.add(new BasicNameValuePair("version", // 当前版本
						MyApplication.getInstance().getAppVersionName(this)));
		// The current time in milliseconds is sent with every request as timeStamp.
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));									
		postTask.startAsyncTask(method, nameValuePair,
				new AirDetaileResponse());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			onBackPressed();
			break;
		// The right title button repeats the initial REFRESH request, reloading both the header
		// and the rows.
		case R.id.title_btn_right:
			if (hasNetWork()) {
				String airDetaile_url = HttpUrl.BaseUrl + "findAirDetail";
				postGetData(airDetaile_url, REFRESH);
			}

			break;
		}
	}

	/**
	 * set progress bar display or dismiss
	 * 
	 * @param visiable
	 *            is display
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

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// 数据处理主线程
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The cast happens before the switch, but res is only dereferenced in case 0, so
			// replies with other codes and no payload do not touch it.
			AirDetaileResponse res = (AirDetaileResponse) msg.obj;
			setProgressBar(false);
			switch (msg.what) {
			case 0:
				if (msg.arg1 == LOAD_MORE) {
					// set load more date
					if (res.data.process_response.items != null
							&& res.data.process_response.items.size() > 0) {
						adapter.addData(res.data.process_response.items);
					}
				} else if (msg.arg1 == REFRESH) {
					if (res.data.process_response != null) {

						// pRes is stored before the thread starts because headHandler reads it when it
						// builds the header.
						pRes = res.data.process_response;
						new Thread(connectNet).start();
					}
					// An empty or missing item list leaves the rows from the previous load on
					// screen.
					if (res.data.process_response != null
							&& res.data.process_response.items != null
							&& res.data.process_response.items.size() > 0) {
						adapter.refreshData(res.data.process_response.items);
					}
				}
				setProgressBar(false);
				break;
			// Codes 1 and 2 only close the progress dialog, and the screen keeps its current
			// content.
			case 1:

				setProgressBar(false);
				break;
			case 2:

				setProgressBar(false);
				break;
			default:
				break;
			}

		}
	};

	// 网络线程
	private Runnable connectNet = new Runnable() {
		// Runs on the worker thread started in `handler` and only posts a message, so setHeadData
		// still runs on the main thread.
		public void run() {
			headHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Created while the activity is being constructed on the main thread, so its messages are
	 * handled there and can touch views.
	 */
	private Handler headHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {

			setHeadData(pRes);
		}

	};

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<AirDetaileResponse.Items> datalist;

		public MyAdapter(Context context, List<AirDetaileResponse.Items> data) {
			mInflater = LayoutInflater.from(context);
			datalist = data;
		}

		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Rows are recycled: a new row is inflated only when convertView is null, otherwise its
		 * ViewHolder is taken back from the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.airdetail_list_item, null);

				holder.name = (TextView) convertView
						.findViewById(R.id.airdetaile_list_item_name);
				holder.concentration = (TextView) convertView
						.findViewById(R.id.airdetaile_list_item_concentration);
				holder.standard = (TextView) convertView
						.findViewById(R.id.airdetaile_list_item_standard);		
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.name.setText(datalist.get(position).name);
			holder.concentration.setText(datalist.get(position).nd);
			holder.standard.setText(datalist.get(position).standard);
		
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView concentration;
			TextView standard;
		}

		/**
		 * Appends to the shared list and asks the ListView to redraw.
		 */
		public void addData(ArrayList<AirDetaileResponse.Items> data) {
			datalist.addAll(data);
			notifyDataSetChanged();
		}

		/**
		 * Clears and refills the shared list in place instead of replacing it, so the list the
		 * activity holds stays the one being shown.
		 */
		public void refreshData(ArrayList<AirDetaileResponse.Items> data) {

			datalist.clear();
			datalist.addAll(data);
			notifyDataSetChanged();

		}

	}

}
