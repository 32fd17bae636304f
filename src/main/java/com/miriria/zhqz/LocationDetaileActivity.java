/*
 * Shows the bus routes passing a station named in the launching intent, fetched by a POST request
 * whose reply comes back through the handler. initView wires the views, builds the adapter over
 * the shared mData list and starts the first REFRESH request. The title refresh button, a tap on
 * the empty layout and a result code 2 from BusActivity each repeat that request. The handler's
 * what code chooses between filling the list, a no-data notice and the network-failure view.
 * Tapping a row highlights it through the adapter and opens BusActivity with that route and its
 * begin and end times.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.mode.BusByStationData;
import com.miriria.mode.FindBusByStationResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.widget.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class LocationDetaileActivity extends BaseActivity implements View.OnClickListener{
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	
	/**
	 * Wraps mData itself, so addData and refreshData change the same list that the item click
	 * later reads by position.
	 */
	MyAdapter adapter;
	/**
	 * Current station, taken from the intent and replaced when BusActivity returns result code 2.
	 */
	private String mStation;
	List<BusByStationData> mData;
	private ListView busList;
	
	private View mEmptyLayout;
	private TextView tv_loading_failed;
	private TextView head_history_text;
	
	private ProgressDialogBar progressBar;
	/**
	 * Passed as the request type and compared against msg.arg1 to choose between replacing and
	 * appending rows.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	/**
	 * Main-thread receiver for request replies: what 0 fills the list, 1 shows the empty layout
	 * with a no-data text, 2 shows the failure view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cast before the switch, but only case 0 reads res, so the other codes need not carry
			// an object.
			FindBusByStationResponse res = (FindBusByStationResponse) msg.obj;
				// Dismissed ahead of the switch, so every message closes the progress dialog
				// whatever its code.
				setProgressBar(false);
					switch (msg.what) {
					case 0:
						mEmptyLayout.setVisibility(View.GONE);
						// 列表
						if(msg.arg1 == LOAD_MORE){
							// A null or empty page leaves the current rows as they are.
							if(res.data != null && res.data.size() > 0){
								adapter.addData(res.data);
							}
						}else if(msg.arg1 == REFRESH){
							// A refresh that returns no rows keeps the old list on screen, because
							// refreshData is only called with data.
							if(res.data != null && res.data.size() > 0){
								adapter.refreshData(res.data);
							}
						}
						setProgressBar(false);
						break;
					case 1:
						// Hides the reload hint inside the shared empty layout before showing the
						// no-data text.
						tv_loading_failed.setVisibility(View.INVISIBLE);
						head_history_text.setText("没有数据！");
						mEmptyLayout.setVisibility(View.VISIBLE);
						setProgressBar(false);
						break;
					case 2:
						showLodingFail();
						setProgressBar(false);
						break;
					default:
						break;
					}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationdetaile);
		
		setTranslucentStatus();
		progressBar = ProgressDialogBar.createDialog(LocationDetaileActivity.this);
		// postGetData URL-encodes this value, which needs it to be non-null.
		mStation = getIntent().getStringExtra("Station");
		
		initView();
	}
	public void initView(){
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		
		T_text.setText( getIntent().getStringExtra("Station"));
		
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_R.setBackgroundResource(R.drawable.traffic_number_nav_icon);
		title_btn_L.setOnClickListener(this);
		title_btn_R.setOnClickListener(this);
		
		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout.findViewById(R.id.tv_loading_failed);
		// The empty layout is the retry target for both the no-data and the failure states.
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasNetWork()){
					postGetData(HttpUrl.BaseUrl + "findRouteByStation", mStation, REFRESH);
				}else{
					showLodingFail();					
				}
			}
		});
		
		busList = (ListView) findViewById(R.id.deatile_listView1);
		mData = new ArrayList<BusByStationData>();
		adapter = new MyAdapter(LocationDetaileActivity.this, mData);
		busList.setAdapter(adapter);
		busList.setSelector(R.color.transparent);
		busList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Stores the tapped row and invalidates the list so getView repaints it with the
				// highlight colour.
				adapter.setSelectposition(position);
				adapter.notifyDataSetInvalidated();
				
				Intent intent = new Intent(LocationDetaileActivity.this,BusActivity.class);
				intent.putExtra("listChild", mData.get(position));
				intent.putExtra("beginTime", mData.get(position).beginTime);
				intent.putExtra("endTime", mData.get(position).endTime);
				// Request code 0; onActivityResult switches on the result code, not on this
				// request code.
				startActivityForResult(intent, 0);
			}
		});
		if(hasNetWork()){
			postGetData(HttpUrl.BaseUrl + "findRouteByStation", mStation, REFRESH);
		}else{
			showLodingFail();					
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 is expected to come with an intent carrying a Station extra, which becomes
		// the new title and query.
		switch (resultCode) {
		case 2:
			mStation = data.getStringExtra("Station");
			T_text.setText( mStation);
			if(hasNetWork()){
				postGetData(HttpUrl.BaseUrl + "findRouteByStation", mStation, REFRESH);
            }else{
                showLodingFail();               
            }
			break;
		default:
			break;
		}
	}
	/**
	 * Shows the progress dialog, then posts the station and a millisecond timestamp; type travels
	 * with the task for the handler's arg1 check. If encoding throws, the exception is only
	 * printed and no request is sent.
	 */
	private void postGetData(String url,String station,int type){
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler,url);
		FindBusByStationResponse response = new FindBusByStationResponse();
		
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		try {
			// URL-encoded as UTF-8 before being added, e.g. a name with a space such as "bus stop"
			// is sent as "bus+stop".
			nameValuePair.add(new BasicNameValuePair("station",URLEncoder.encode(station, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("timeStamp",String.valueOf(new Date().getTime())));
			postTask.startAsyncTask(type, nameValuePair, response);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		// 刷新
		case R.id.title_btn_right:
			if(hasNetWork()){
				postGetData(HttpUrl.BaseUrl + "findRouteByStation", mStation, REFRESH);
            }else{
                showLodingFail();               
            }
			break;
		default:
			break;
		}
	}
	/**
	 * Ignores calls when createDialog gave no dialog.
	 */
	private void setProgressBar(Boolean visiable){
		if(progressBar != null){
			if(visiable){
				progressBar.show();
			}else{
				progressBar.dismiss();
			}
		}
	}
	
	/**
	 * Switches the empty layout to the network-failure image and texts, and shows the progress
	 * dialog for about two seconds until the delayed runnable dismisses it.
	 */
	private void showLodingFail(){
		mEmptyLayout.setVisibility(View.VISIBLE);
		setProgressBar(true);
		ImageView tem_history_image = (ImageView) mEmptyLayout.findViewById(R.id.tem_history_image);
		tem_history_image.setImageDrawable(getResources().getDrawable(R.drawable.def_wangluolianjieshibai));
		head_history_text.setText("请检查网络连接");
		tv_loading_failed.setText("点击屏幕加载");
		mEmptyLayout.setVisibility(View.VISIBLE);			
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setProgressBar(false);
			}
		}, 2000);		
	}
	
	
	///////////////////自定义适配器/////////////////////////
	public class MyAdapter extends BaseAdapter{
		/**
		 * -1 means no row is highlighted; setSelectposition changes it and the next redraw paints
		 * that row with color_line_dcdc.
		 */
		private int selectedPosition = -1;
		private Context context;
		private List<BusByStationData> datalist;
		
		public MyAdapter(Context context, List<BusByStationData> data){
			this.context = context;
			this.datalist = data;
		}
		
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0; the click handler reads rows from mData directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
		    // Inflates a fresh row on every call without reusing convertView, so the text colour
		    // set only in the zero branch below cannot carry over to another row.
		    View itemView = LayoutInflater.from(context).inflate(R.layout.layout_deatile, null);
		    LinearLayout linearlayoutbg = (LinearLayout)itemView.findViewById(R.id.linelist_ll);
			TextView busLine = (TextView)itemView.findViewById(R.id.layout_busLine);
			TextView start = (TextView)itemView.findViewById(R.id.layout_start);
			TextView end = (TextView)itemView.findViewById(R.id.layout_end);
			TextView busTime = (TextView)itemView.findViewById(R.id.layout_waitingtime);
			TextView busState = (TextView)itemView.findViewById(R.id.layout_busState);
			
			linearlayoutbg.setBackgroundResource(R.color.color_white);
			
			busLine.setText( datalist.get(position).busRoute+"路");
			start.setText(datalist.get(position).beginStation);
			end.setText(datalist.get(position).endStation);
			// count is a numeric string: below zero shows a waiting-to-depart state with no
			// number, zero shows an arriving state in a highlight colour, and e.g. "3" prints 3
			// beside the stops-away label.
			String time = datalist.get(position).count;
			if(Integer.parseInt(time) < 0){
				busTime.setText("");
				busState.setText("等待发车");
			}else if(Integer.parseInt(time) == 0){
				busTime.setText("");
				busState.setText("即将到站");
				busState.setTextColor(getResources().getColor(R.color.color_ff7b58));
			}else{
				busTime.setText(time);
				busState.setText("站后到达");
			}
			
			
			if(selectedPosition == position){
				linearlayoutbg.setBackgroundResource(R.color.color_line_dcdc);
			}else{
				linearlayoutbg.setBackgroundResource(R.color.color_white);
			}
			
			return itemView;
		}   
		/**
		 * Appends to the shared list and redraws; this is the LOAD_MORE path.
		 */
		public void addData(ArrayList<BusByStationData> data){
			datalist.addAll(data);
			notifyDataSetChanged();
		}
		
		/**
		 * Clears and refills in place, so mData, shared with the activity, stays the same object.
		 */
		public void refreshData(ArrayList<BusByStationData> data){
			datalist.clear();
			datalist.addAll(data);
			notifyDataSetChanged();
		}
		
		public void setSelectposition(int position){
			this.selectedPosition = position;
		}
	}
}
