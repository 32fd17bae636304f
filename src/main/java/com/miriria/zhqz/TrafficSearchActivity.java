/*
 * Looks up bus routes from typed text and lists them. A non-empty trimmed query is URL-encoded and
 * posted to findBusRouteByText together with the app version and a timestamp. The handler hides
 * the progress dialog, then either fills the list or shows a toast. Filling the list hides the
 * search bar, shows the ListView, and makes each row open BusActivity with that row's
 * BusByStationData as the "listChild" extra.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.mode.BusByStationData;
import com.miriria.mode.FindBusByStationResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class TrafficSearchActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout csearch_ll;
	private Button searchBack;
	private Button searchBtn;
	private EditText searchEdit;
	private ListView busList;
	/**
	 * Trimmed text of the most recent search attempt.
	 */
	private String mStation;
	private ProgressDialogBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trafficsearch);
		setTranslucentStatus();
		progressBar = ProgressDialogBar.createDialog(this);
		initView();
	}

	public void initView() {
		csearch_ll = (LinearLayout) findViewById(R.id.trafficsearch_ll);
		csearch_ll.setVisibility(View.VISIBLE);
		searchBack = (Button) findViewById(R.id.trafficsearch_back);
		searchBtn = (Button) findViewById(R.id.trafficsearch_btn);
		searchEdit = (EditText) findViewById(R.id.trafficsearch_edit);
		searchBack.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trafficsearch_back:
			Intent intent = new Intent();
			// Returns RESULT_OK with an intent that carries no extras.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.trafficsearch_btn:
			mStation = searchEdit.getText().toString().trim();
			// Trimming first means input made only of whitespace sends no request.
			if (!TextUtils.isEmpty(mStation)) {
				postGetData(HttpUrl.BaseUrl + "findBusRouteByText", mStation);
			}
			break;
		default:
			break;
		}
	}
	
	private void postGetData(String url, String station) {
		// The dialog is shown before the task starts, and every handler case dismisses it.
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(TrafficSearchActivity.this, handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		try {
			// Encodes as UTF-8, so a space becomes "+"; for example "K1 A" is sent as "K1+A".
			nameValuePair.add(new BasicNameValuePair("text", (URLEncoder.encode(station, "UTF-8"))));
			nameValuePair.add(new BasicNameValuePair("version",(MyApplication.getInstance().getAppVersionName(this))));
			nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(new Date().getTime())));
			// Only one request type exists here, so 0 is always passed.
			postTask.startAsyncTask(0, nameValuePair, new FindBusByStationResponse());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dismisses the progress dialog first for every outcome. msg.what 0 fills the list, 1 shows
	 * the server's message, and 2 shows a fixed network-error toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FindBusByStationResponse res = (FindBusByStationResponse) msg.obj;
			setProgressBar(false);
			switch (msg.what) {
			case 0:
				// A non-null but empty list still hides the search bar and shows an empty
				// ListView.
				if (res.data != null) {
					setMyAdapter(res.data);
				}
				break;
			case 1:
				Toast.makeText(TrafficSearchActivity.this, res.message, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(TrafficSearchActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}
		}
	}

	public void setMyAdapter(List<BusByStationData> data){
		// INVISIBLE keeps the search bar's space in the layout while the list is shown.
		csearch_ll.setVisibility(View.INVISIBLE);
		busList = (ListView) findViewById(R.id.trafficsearch_listView);
		busList.setVisibility(View.VISIBLE);
		MyAdapter adapter = new MyAdapter(TrafficSearchActivity.this, data);
		busList.setAdapter(adapter);
		// The click handler reads from the same list given to the adapter, so position picks the
		// row that was tapped.
		busList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TrafficSearchActivity.this, BusActivity.class);
				// putExtra accepts this object only because BusByStationData is Serializable or
				// Parcelable.
				intent.putExtra("listChild", data.get(position));
				startActivity(intent);
			
			}
		});
	}
	
	/**
	 * Adapts a list of BusByStationData into rows showing the route, first station and last
	 * station. Each getView call inflates a fresh row.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<BusByStationData> data;

		public MyAdapter(Context context, List<BusByStationData> data) {
			this.context = context;
			this.data = data;
		}
		
		@Override
		public int getCount() {
			// Throws if the adapter was built with a null list; setMyAdapter is only called with
			// non-null data.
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
			View itemView = LayoutInflater.from(context).inflate(R.layout.layout_deatile, null);
			LinearLayout linearlayoutbg = (LinearLayout) itemView.findViewById(R.id.linelist_ll);
			TextView busLine = (TextView) itemView.findViewById(R.id.layout_busLine);
			TextView start = (TextView) itemView.findViewById(R.id.layout_start);
			TextView end = (TextView) itemView.findViewById(R.id.layout_end);
			TextView waitingTime = (TextView) itemView.findViewById(R.id.layout_waitingtime);
			TextView busState = (TextView) itemView.findViewById(R.id.layout_busState);
			// Each row's background is set to white.
			linearlayoutbg.setBackgroundResource(R.color.color_white);
			// The route is followed by the literal suffix, so a busRoute of "3" shows as "3路".
			busLine.setText(data.get(position).busRoute + "路");
			start.setText(data.get(position).beginStation);
			end.setText(data.get(position).endStation);
			return itemView;
		}
	}
	
}
