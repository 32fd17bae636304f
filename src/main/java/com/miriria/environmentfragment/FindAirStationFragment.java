/*
 * Lists air monitoring stations for one fixed city code, sorted by AQI, and opens the station
 * detail screen when a row is tapped. A load is started when the fragment becomes visible, through
 * updataFrag, or from a tap on the empty/failure layout. postGetData then runs a blocking POST on
 * a new thread and sends its outcome to `handler` as what 0 (data), 1 (server code other than 200)
 * or 2 (no result or unreadable JSON). `handler` sorts the stations, copies them into the
 * adapter's list and colours each row by its AQI band.
 */
package com.miriria.environmentfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miriria.mode.AirStationResponse;
import com.miriria.net.HttpRequest;
import com.miriria.util.JsonUtil;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class FindAirStationFragment extends Fragment {

	/**
	 * Used as the page name in the matching MobclickAgent onPageStart and onPageEnd calls in
	 * onResume and onPause.
	 */
	private final String mPageName = "FindAirStationFragment";

	private ListView airList;
	
	// ProgressDialogBar
	private ProgressDialogBar progressBar;
	
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	
	private View mEmptyLayout;
	private TextView head_history_text, tv_loading_failed;
	
	MyAdapter adapter;
	
	/**
	 * Holds the most recently started request thread; each call to postGetData creates a new one.
	 */
	Thread myThread;
	
	// root view
	private View view = null;

	// mylist data
	List<AirStationResponse.Hbpinfo> mData;
	Gson data = new Gson();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_airstationlist, container, false);
		progressBar = ProgressDialogBar.createDialog(getActivity());
		initView();
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (hasNetWork()) {
				setProgressBar(true);
				postGetData(REFRESH);
			} else if (mEmptyLayout != null) {
				showLodingFail();
			}
		}
	}
	
	// refresh
	public void updataFrag() {
		if (hasNetWork()) {
			setProgressBar(true);
			postGetData(REFRESH);
		} else {
			showLodingFail();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		mEmptyLayout = view.findViewById(R.id.layoutEmpty);
		// Hidden until a request fails or returns no data; the whole layout also acts as the retry
		// button.
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout
				.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout
				.findViewById(R.id.tv_loading_failed);
		// 获取失败重试按钮
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasNetWork()) {
					setProgressBar(true);
					postGetData(REFRESH);
				} else {
					showLodingFail();
				}
			}
		});
		
		airList = (ListView) view.findViewById(R.id.airstation_ListView);
		mData = new ArrayList<AirStationResponse.Hbpinfo>();
		adapter = new MyAdapter(getActivity(), mData);
		airList.setAdapter(adapter);
		airList.setSelector(com.jalmebex.R.color.transparent);
		
		airList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View clickedview, int position,
					long arg3) {
				// position indexes mData directly because this list has no header view, and
				// AirDetaileActivity reads the id back as its siteId request parameter.
				Intent intent = new Intent(getActivity(),
						AirDetaileActivity.class);
				intent.putExtra("siteId", mData.get(position).id);
				startActivity(intent);
			}
			
		});
	}
	
	public boolean hasNetWork() {
		return HttpRequest.isNetworkAvailable(getActivity());
	}
	
	/**
	 * set progress bar display or dismiss
	 * @param visiable is display
	 */
	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			}else {
				progressBar.dismiss();
			}
		}
	}
	
	// 数据处理主线程
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// The dialog is closed before any branch runs, so every result code ends the loading
			// state.
			setProgressBar(false);
			switch (msg.what) {
				case 0:
						mEmptyLayout.setVisibility(View.GONE);
						// obj carries js.data from postGetData, and arg1 carries the method passed
						// to it.
						AirStationResponse.AirStationData res = (AirStationResponse.AirStationData) msg.obj;
						if (msg.arg1 == LOAD_MORE) {
							//set load more date
							if (res.process_response.hbpinfo != null&& res.process_response.hbpinfo.size() > 0) {
								adapter.addData(res.process_response.hbpinfo);
							}
						} else if (msg.arg1 == REFRESH) {
							if (res.process_response.hbpinfo != null && res.process_response.hbpinfo.size() > 0) {
								ArrayList<AirStationResponse.Hbpinfo> list = res.process_response.hbpinfo;
								// 按AQI升序，相同时按地址排序
								@SuppressWarnings("rawtypes")
								Comparator comp = new Comparator<AirStationResponse.Hbpinfo> () {
									@Override
									public int compare(AirStationResponse.Hbpinfo s1, AirStationResponse.Hbpinfo s2) {
										// Lower AQI comes first, and the address string breaks
										// ties; for example AQI 40 against 65 returns -25, so the
										// 40 station is placed before the 65 one.
										if(s1.aqi!=s2.aqi)
											return (s1.aqi - s2.aqi);
										else if(!s1.address.equals(s2.address))
											return (s1.address.compareTo(s2.address)) ;
										else
											return 0 ;
									}
								};
								Collections.sort(list ,comp);
								// mData now points to the sorted list, and refreshData copies the
								// same entries in the same order into the adapter's list, so a
								// row's position matches its index in mData.
								mData=list;
								adapter.refreshData(list);
							}
						}
						setProgressBar(false);
					break; 
				// The server answered with a code other than 200: the retry hint is hidden and
				// "没有数据！" is shown.
				case 1:
					tv_loading_failed.setVisibility(View.INVISIBLE);
					head_history_text.setText("没有数据！");
					mEmptyLayout.setVisibility(View.VISIBLE);
					setProgressBar(false);
					break;
				case 2:
					showLodingFail();
					setProgressBar(false);
					break;
			}
			
		};
	};
	
	// net work
	public void postGetData(final int method) {
		myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// All parameters are built on the worker thread, including the current time in
				// milliseconds as timeStamp.
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				Date date = new Date();
				long time = date.getTime();
				nameValuePair.add(new BasicNameValuePair("citycode",
						"330800"));
				nameValuePair.add(new BasicNameValuePair("version", // 当前版本
						MyApplication.getInstance().getAppVersionName(
								getActivity())));
				nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
				HttpClient mhttp = MyApplication.getHttpsClient(getActivity());
				// A blocking HTTPS POST, which is why it runs off the main thread; a null result
				// leads to message code 2.
				String result = HttpRequest.httpForPostRequest(HttpUrl.BaseUrl + "findAirStation", nameValuePair, mhttp, false);

				if (result != null) {
					AirStationResponse js = JsonUtil.fromJson(result,
							AirStationResponse.class);
					
					// Code 200 sends the data as what 0; another code sends what 1, and no
					// result or an unreadable one what 2.
					if (js != null && js.code == 200) { 
						
						Message msg = new Message();
						msg.what = 0;
						msg.obj = js.data;
						msg.arg1 = method;
						handler.sendMessage(msg);

					} else {
						handler.sendEmptyMessage(js == null ? 2 : 1);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});

		// The thread is started at once, and the UI only learns the outcome through `handler`.
		myThread.start();
	}
	
	/**
	 * 加载失败
	 */
	private void showLodingFail() {
		// Shows the network-failure image and texts and keeps the progress dialog up for 2000 ms;
		// postDelayed runs the dismissal on the main thread through `handler`.
		mEmptyLayout.setVisibility(View.VISIBLE);
		setProgressBar(true);
		ImageView tem_history_image = (ImageView) mEmptyLayout
				.findViewById(R.id.tem_history_image);
		tem_history_image.setImageDrawable(getResources().getDrawable(
				R.drawable.def_wangluolianjieshibai));
		head_history_text.setText("请检查网络连接");
		tv_loading_failed.setText("点击屏幕加载");
		
		mEmptyLayout.setVisibility(View.VISIBLE);
		
		handler.postDelayed(new Runnable() {
			public void run() {
				setProgressBar(false);
			}
		}, 2000);
	}
	
	public static class HomeViewList {
		public ListView airStationList;
	}
	
	/**
	 * 空气监测站列表适配器
	 * 
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<AirStationResponse.Hbpinfo> datalist;

		public MyAdapter(Context context,
				List<AirStationResponse.Hbpinfo> data) {
			mInflater = LayoutInflater.from(context);
			datalist = data;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		/**
		 * A new row is inflated only when convertView is null; otherwise the recycled row's
		 * ViewHolder is taken from its tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.fragment_airstationlist_item, null);

				holder.aqibg = (LinearLayout)convertView.findViewById(R.id.aqi_bg_laylout);
				holder.address = (TextView) convertView.findViewById(R.id.airstation_address);
				holder.level = (TextView) convertView.findViewById(R.id.airstation_level);
				holder.air_desc = (TextView) convertView.findViewById(R.id.airstation_air_desc);
				holder.aqi = (TextView) convertView.findViewById(R.id.airstation_aqi);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			
			holder.address.setText(datalist.get(position).address);
			holder.level.setText(datalist.get(position).level_desc);
			holder.air_desc.setText(datalist.get(position).air_desc);
			int aqi=datalist.get(position).aqi;
			holder.aqi.setText("AQI  "+aqi);
			
			// The AQI bands of 50 match the detail screen's dial; each band sets one text colour
			// for level, description and AQI, plus its own background, so AQI 130 gets
			// color_f4ba4c and hb_bg3_2x.
			if (aqi <=50){
				holder.level.setTextColor(getResources().getColor(R.color.color_77cbf3));
				holder.air_desc.setTextColor(getResources().getColor(R.color.color_77cbf3));
				holder.aqi.setTextColor(getResources().getColor(R.color.color_77cbf3));
				holder.aqibg.setBackgroundResource(R.drawable.hb_bg1_2x);
			}else if(aqi > 50 && aqi <=100){
				holder.level.setTextColor(getResources().getColor(R.color.color_9ed874));
				holder.air_desc.setTextColor(getResources().getColor(R.color.color_9ed874));	
				holder.aqi.setTextColor(getResources().getColor(R.color.color_9ed874));
				holder.aqibg.setBackgroundResource(R.drawable.hb_bg2_2x);
			}else if(aqi > 100 && aqi <=150){
				holder.level.setTextColor(getResources().getColor(R.color.color_f4ba4c));
				holder.air_desc.setTextColor(getResources().getColor(R.color.color_f4ba4c));
				holder.aqi.setTextColor(getResources().getColor(R.color.color_f4ba4c));
				holder.aqibg.setBackgroundResource(R.drawable.hb_bg3_2x);
			}else if(aqi > 150 && aqi <=200){
				holder.level.setTextColor(getResources().getColor(R.color.color_f4731a));
				holder.air_desc.setTextColor(getResources().getColor(R.color.color_f4731a));
				holder.aqi.setTextColor(getResources().getColor(R.color.color_f4731a));
				holder.aqibg.setBackgroundResource(R.drawable.hb_bg4_2x);
			}else if(aqi > 200 && aqi <=250){
				holder.level.setTextColor(getResources().getColor(R.color.color_f33342));
				holder.air_desc.setTextColor(getResources().getColor(R.color.color_f33342));
				holder.aqi.setTextColor(getResources().getColor(R.color.color_f33342));
				holder.aqibg.setBackgroundResource(R.drawable.hb_bg5_2x);
			}else if(aqi > 250 && aqi <=300){
				holder.level.setTextColor(getResources().getColor(R.color.color_a24660));
				holder.air_desc.setTextColor(getResources().getColor(R.color.color_a24660));
				holder.aqi.setTextColor(getResources().getColor(R.color.color_a24660));
				holder.aqibg.setBackgroundResource(R.drawable.hb_bg6_2x);
			}

			return convertView;
		}
		
		class ViewHolder {
			TextView address;
			TextView level;
			TextView air_desc;
			TextView aqi;
			LinearLayout aqibg;
		}
		
		/**
		 * Appends to the list shared with the fragment and redraws the list.
		 */
		public void addData(ArrayList<AirStationResponse.Hbpinfo> data) {
			datalist.addAll(data);
			notifyDataSetChanged();
		}

		/**
		 * Clears and refills the list in place, so the list object given to the constructor stays
		 * the one the ListView shows.
		 */
		public void refreshData(ArrayList<AirStationResponse.Hbpinfo> data) {
			datalist.clear();
			datalist.addAll(data);
			notifyDataSetChanged();
		}
		
	}
    
}
