/*
 * Fetches records from the findSmoniwater endpoint and lists each one as an address, a date and a
 * column of name/value detail rows. Visibility, updataFrag and a tap on the empty panel all start
 * a load the same way: check the network, show the progress dialog and call postGetData.
 * postGetData runs the request on a worker thread and reports the outcome to handler by message
 * code. The handler either feeds the records to SmoniwaterAdapter or switches the empty panel to a
 * no-data or network-failure state.
 */
package com.miriria.environmentfragment;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miriria.mode.SmonigassResponse;
import com.miriria.net.HttpRequest;
import com.miriria.util.JsonUtil;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class FindSmoniwaterFragment extends Fragment{
	/**
	 * This name pairs the analytics page start in onResume with the page end in onPause.
	 */
	private final String mPageName = "FindSmoniwaterFragment";
	private View view = null;
	/**
	 * Shown for the no-data and failure states; a tap on it retries with REFRESH.
	 */
	private View mEmptyLayout;
	private TextView head_history_text, tv_loading_failed; 
	private ListView mSmonigassList;
	/**
	 * Each postGetData call overwrites this, and older threads keep running and still deliver
	 * their messages.
	 */
	Thread myThread;
	Gson data = new Gson();
	/**
	 * This is null before onCreateView, which makes setProgressBar a no-op until then.
	 */
	private ProgressDialogBar progressBar;
	/**
	 * handler reads these from arg1: REFRESH replaces the adapter rows and LOAD_MORE appends to
	 * them.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	SmoniwaterAdapter adapter;
	/**
	 * handler repoints this at each response's list; the adapter keeps the first list, so
	 * reassigning this leaves the screen unchanged.
	 */
	List<SmonigassResponse.Pionts>  mData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_smonigasslist, container, false);
		progressBar = ProgressDialogBar.createDialog(getActivity());
		// initView finds all children inside view, so the inflate has to come first.
		initView();
		return view;
	}
	
	/**
	 * Every time the page becomes visible, the list is reloaded in REFRESH mode. Without a
	 * network, the failure panel is shown once the view exists, and no request is sent.
	 */
	@Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
        	if (this.hasNetWork()) {
				this.setProgressBar(true);
				postGetData(REFRESH);
			} else if (mEmptyLayout != null) {
				showLodingFail();
			}
        } 
    }
	
	/**
	 * There is no mEmptyLayout null check here, so the no-network path must not run before
	 * onCreateView.
	 */
	public void updataFrag(){
		if (this.hasNetWork()) {
			this.setProgressBar(true);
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
		// The panel starts hidden and becomes visible only through handler or showLodingFail.
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout.findViewById(R.id.tv_loading_failed);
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
		
		mSmonigassList = (ListView) view.findViewById(R.id.smonigass_ListView);
		mData= new ArrayList<SmonigassResponse.Pionts>();
		// The adapter stores this list object itself, and only addData and refreshData alter it.
		adapter = new SmoniwaterAdapter(getActivity(), mData);
		mSmonigassList.setAdapter(adapter);
		mSmonigassList.setSelector(com.jalmebex.R.color.transparent);
		mSmonigassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
							
			}
		});	
	}
	
	public class SmoniwaterAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context context;
		private List<SmonigassResponse.Pionts> datalist; 
		
		public SmoniwaterAdapter(Context context,List<SmonigassResponse.Pionts> data) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			datalist = data;
		}

		@Override
		public int getCount() {
			return datalist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a fresh item view and ignores convertView, so no record's
				// detail rows can leak into another's.
				View view = mInflater.inflate(R.layout.fragment_smonigasslist_item, null);
				TextView address = (TextView) view.findViewById(R.id.smonigasslist_address);
				TextView date = (TextView) view.findViewById(R.id.smonigasslist_date);
				LinearLayout details = (LinearLayout) view.findViewById(R.id.smonigasslist_details);
				address.setText(datalist.get(position).address);
				date.setText(datalist.get(position).date);
				
				LinearLayout lin = new LinearLayout(context);
				lin.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout temp_render = new RelativeLayout(context);
				// With details null or empty, the item shows only its address and date.
				if(datalist.get(position).details != null ){
					for(int i = 0; i <datalist.get(position).details.size(); i++){
						// Index i is used as the value view's id, for example 0, 1, 2 for three
						// entries; ids need only be unique inside each row's RelativeLayout.
						RelativeLayout newSingleRL = generateSingleLayout(i,
								datalist.get(position).details.get(i).name, 
								datalist.get(position).details.get(i).nd
								);
						lin.addView(newSingleRL, LP_FW);
					}
				}
				details.addView(lin);
			return view;
		}
		/**
		 * This appends as is, with no duplicate check, then refreshes the list.
		 */
		public void addData(ArrayList<SmonigassResponse.Pionts> data) {
			datalist.addAll(data);
			notifyDataSetChanged();
		}

		/**
		 * Because clear runs before addAll, passing datalist itself would leave it empty.
		 */
		public void refreshData(ArrayList<SmonigassResponse.Pionts> data) {
			datalist.clear();
			datalist.addAll(data);
			notifyDataSetChanged();
		}

	/**
	 * Lays out one detail row: the name in a bottom-padded column placed LEFT_OF the value, and
	 * the value aligned to the right edge. getResources comes from the enclosing fragment, which
	 * must be attached.
	 */
	private RelativeLayout generateSingleLayout(int valueId, String name, String nd) {
		RelativeLayout layout_root_relative = new RelativeLayout(context);
		LinearLayout layout_sub_Lin = new LinearLayout(context);
		layout_sub_Lin.setOrientation(LinearLayout.VERTICAL);
		layout_sub_Lin.setPadding(0,0,0,15);
		
		TextView nameTv = new TextView(context);
		LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	
		nameTv.setText(name);
		nameTv.setTextColor(getResources().getColor(R.color.color_80));
		nameTv.setTextSize(16);
		nameTv.setLayoutParams(LP_WW);
		layout_sub_Lin.addView(nameTv);
		
		RelativeLayout.LayoutParams  RL_MW = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT ,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These 15s are plain pixels, not dp.
		RL_MW.setMargins(0, 0, 0, 15);
		RL_MW.addRule(RelativeLayout.LEFT_OF, valueId);
		layout_root_relative.addView(layout_sub_Lin, RL_MW );
		
		TextView valueTv = new TextView(context);
		RelativeLayout.LayoutParams RL_WW = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RL_WW.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		valueTv.setText(nd);
		valueTv.setTextColor(getResources().getColor(R.color.color_80));
		valueTv.setTextSize(16);
		valueTv.setLayoutParams(RL_WW);
		// This id is what the name column's LEFT_OF rule points at; the two must agree.
		valueTv.setId(valueId);
		layout_root_relative.addView(valueTv);
		return layout_root_relative;
	}

		}
	
	public boolean hasNetWork() {
		return HttpRequest.isNetworkAvailable(getActivity());
	}

	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}
		}
	}

	/**
	 * Runs the request on a new thread and hands the parsed data back to handler. The type
	 * argument (REFRESH or LOAD_MORE) travels in arg1.
	 */
	public void postGetData(final int type) { 
		// getActivity() is read on the worker for the version and the HTTPS client, so the
		// fragment should stay attached until the request is built.
		myThread = new Thread(new Runnable() {
		
			@Override
			public void run() {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				//当前时间戳
				Date date = new Date();
				long time = date.getTime();
				
				nameValuePair
						.add(new BasicNameValuePair("citycode",
								"330800"));
				nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(getActivity())));
				nameValuePair.add(new BasicNameValuePair("timeStamp",
						time+""));
				HttpClient httpsClient = MyApplication.getHttpsClient(getActivity());
				String resultStr = HttpRequest.httpForPostRequest(
						HttpUrl.BaseUrl + "findSmoniwater", nameValuePair,
						httpsClient, false);
				if (resultStr != null) {			
					SmonigassResponse response = JsonUtil.fromJson(resultStr,
							SmonigassResponse.class);
					// A response with code 200 sends the data as what 0; another code sends
					// what 1, and no result or an unreadable one what 2.
					if (response != null && response.code == 200) {
						Message message = new Message();
						message.what = 0;
						message.obj = response.data;
						message.arg1 = type;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(response == null ? 2 : 1);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
		myThread.start();
	}

	/**
	 * The no-argument Handler uses the constructing thread's looper, so results are handled there
	 * instead of on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before any branch runs.
			setProgressBar(false);
			switch (msg.what) {
			case 0:
				mEmptyLayout.setVisibility(View.GONE);
				SmonigassResponse.SmonigassData res = (SmonigassResponse.SmonigassData) msg.obj;
				mData = res.process_response.pionts;
				if (msg.arg1 == LOAD_MORE) {
					if (res.process_response.pionts != null && res.process_response.pionts.size() > 0) {
						adapter.addData(res.process_response.pionts);						
					}
				} else if (msg.arg1 == REFRESH) {
					// A null or empty list keeps the previous rows; a REFRESH with zero records
					// shows no change.
					if (res.process_response.pionts != null && res.process_response.pionts.size() > 0) {
						adapter.refreshData(res.process_response.pionts);
					}
				}
				setProgressBar(false);
				
				break;
			case 1:
				// The no-data state hides the retry hint, yet the panel stays clickable.
				tv_loading_failed.setVisibility(View.INVISIBLE);
				head_history_text.setText("没有数据！");
				mEmptyLayout.setVisibility(View.VISIBLE);
				setProgressBar(false);
				break;
		    case 2:
		    	// showLodingFail shows the dialog and this line closes it immediately, so here the
		    	// two-second hold does not apply.
		    	showLodingFail();
		    	setProgressBar(false);
				break;
			
			}
		};
	};
	
	
	/**
	 * Sets the failure image and texts and holds the dialog open until the delayed dismiss 2000 ms
	 * later. tv_loading_failed keeps whatever visibility it had, so the no-data state's hiding
	 * carries over.
	 */
	private void showLodingFail() {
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

			@Override
			public void run() {
				setProgressBar(false);
			}
		}, 2000);
	}
}
