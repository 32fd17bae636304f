/*
 * Shows the signed-in user's sport records in a pull-to-refresh list that loads 15 records per
 * page from the user/findSportRecord endpoint. postGetSportRecord sends the request through
 * RequestAsyncTask, and the result comes back on the handler, where msg.what picks success, empty
 * or failure and msg.arg1 says whether it was a refresh or a load-more. SportRecordAdapter holds
 * the same list as mList, so the handler replaces or appends rows through it. The page field moves
 * forward only when a page actually returns records. The empty layout doubles as the "no records"
 * view and the network-error view; tapping it retries.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.SportRecordResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class GreenWaySportRecordActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request types. Each is passed to startAsyncTask and read back from msg.arg1, so these values
	 * must stay distinct.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	private ProgressDialogBar progressBar; // 进度对话框
	/**
	 * Key under which MyApplication stores the pull-to-refresh "last updated" label, so the label
	 * survives leaving and reopening this screen.
	 */
	String key = "GreenWaySportRecordActivity";
	SettingPreferences pf;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView gwsRecordList;
	SportRecordAdapter adapter;
	/**
	 * The same list object is handed to SportRecordAdapter, which clears and appends to it
	 * directly.
	 */
	List<SportRecordResponse.SportRecordData> mList;
	/**
	 * Next page number to request. It is reset to 1 on refresh and advanced only after a page with
	 * records arrives.
	 */
	private int page = 1;
	private View mEmptyLayout;
	private TextView tv_loading_failed;
	private TextView head_history_text;

	/**
	 * Runs on the UI thread with the outcome of postGetSportRecord: what 0 carries a
	 * SportRecordResponse in obj, 1 shows the empty state, and 2 shows the network-failure state.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setProgressBar(false);
			switch (msg.what) {
			case 0: // 成功
				SportRecordResponse res = (SportRecordResponse) msg.obj;
				setProgressBar(false);
				// Only a non-empty page touches the list. A refresh replaces all rows, and a
				// load-more appends below the current ones.
				if (res.data != null && res.data.size() > 0) {
					mEmptyLayout.setVisibility(View.GONE);
					if (msg.arg1 == LOAD_MORE) {
						adapter.addData(res.data);
					} else if (msg.arg1 == REFRESH) {
						adapter.refreshData(res.data);
					}
					// Example: a refresh requests pageNo 1 and page becomes 2; the next pull-up
					// requests pageNo 2, and on success page becomes 3.
					page += 1;
				} else if (msg.arg1 == REFRESH) {
					tv_loading_failed.setVisibility(View.INVISIBLE);
					head_history_text.setText("还没有运动记录！");
					mEmptyLayout.setVisibility(View.VISIBLE);
				}
				// Must be called on every outcome, or the list keeps showing its header or footer
				// spinner.
				mPullToRefreshListView.onRefreshComplete();
				break;
			// Shows the same empty state as an empty refresh, whatever the request type was.
			case 1:
				tv_loading_failed.setVisibility(View.INVISIBLE);
				head_history_text.setText("还没有运动记录！");
				mEmptyLayout.setVisibility(View.VISIBLE);
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				break;
			case 2:
				showLodingFail();
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sportrecord);
		setTranslucentStatus();
		pf = new SettingPreferences(GreenWaySportRecordActivity.this);
		progressBar = ProgressDialogBar.createDialog(this);
		initView();
	}

	private void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("我的记录");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout
				.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout
				.findViewById(R.id.tv_loading_failed);
		// The empty or error view acts as a retry button. It reloads from page 1 when the network
		// is up and re-shows the error otherwise.
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (hasNetWork()) {
					postGetSportRecord(REFRESH);
				} else {
					showLodingFail();
				}
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.gwSportrecord_list);
		gwsRecordList = mPullToRefreshListView.getRefreshableView();
		mList = new ArrayList<SportRecordResponse.SportRecordData>();
		adapter = new SportRecordAdapter(GreenWaySportRecordActivity.this,mList);
		gwsRecordList.setAdapter(adapter);
		gwsRecordList.setSelector(R.color.transparent);
		// Restores the label saved by the last pull, so it shows before the user pulls again.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(MyApplication.getInstance().getLabel(key));
		// BOTH enables pulling down to refresh and pulling up to load more. The (false, true)
		// proxy sets labels on the footer only.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current date and time becomes the new "last updated" label and is also saved
				// under key.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				MyApplication.getInstance().setLabel(key, label);
				// A visible header means the user pulled down, so the list reloads from page 1;
				// otherwise it was a pull-up for the next page.
				if (refreshView.isHeadViewShowing()) {
					postGetSportRecord(REFRESH);
				} else {
					postGetSportRecord(LOAD_MORE);
				}
			}
		});
		// First load when the screen opens.
		if (hasNetWork()) {
			postGetSportRecord(REFRESH);
		} else {
			showLodingFail();
		}
	}

	/**
	 * Binds each SportRecordData to a sportrecord_item row, reusing inflated rows through the
	 * ViewHolder stored in the view tag.
	 */
	public class SportRecordAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		List<SportRecordResponse.SportRecordData> recordList;

		public SportRecordAdapter(Context context,List<SportRecordResponse.SportRecordData> recordList) {
			this.mInflater = LayoutInflater.from(context);
			this.recordList = recordList;
		}
		@Override
		public int getCount() {
			return recordList.size();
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
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sportrecord_item,null);
				holder.sportR = (LinearLayout) convertView.findViewById(R.id.sportrecord_ll);
				holder.uDate = (TextView) convertView.findViewById(R.id.Sportrecord_date);
				holder.uName = (TextView) convertView.findViewById(R.id.Sportrecord_name);
				holder.uRank = (TextView) convertView.findViewById(R.id.Sportrecord_rank);
				holder.uDis = (TextView) convertView.findViewById(R.id.Sportrecord_dis);
				holder.uStep = (TextView) convertView.findViewById(R.id.Sportrecord_step);
				holder.uTime = (TextView) convertView.findViewById(R.id.Sportrecord_time);
				holder.uCal = (TextView) convertView.findViewById(R.id.Sportrecord_cal);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Numeric fields are shown as strings with unit suffixes appended: meters, steps,
			// seconds and kilocalories.
			holder.uDate.setText(recordList.get(position).beginDate);
			holder.uName.setText(recordList.get(position).greenwayName);
			holder.uDis.setText(recordList.get(position).distance + "米");
			holder.uStep.setText(recordList.get(position).step + "步");
			holder.uTime.setText(recordList.get(position).sportTime + "秒");
			holder.uCal.setText(recordList.get(position).calorie+"千卡");
			// state must be a decimal integer string, since Integer.parseInt throws otherwise. 0
			// is labelled unfinished; any other number is labelled finished.
			if (Integer.parseInt(recordList.get(position).state) == 0) {
				holder.uRank.setText("未完成");
			} else {
				holder.uRank.setText("已完成");
			}
			// The first row gets its own background, and all other rows share a second one.
			if (position == 0) {
				holder.sportR
						.setBackgroundResource(R.drawable.lvdao_jilu_bg);
			} else {
				holder.sportR
						.setBackgroundResource(R.drawable.lvdao_jilu_bg2);
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout sportR;
			TextView uDate;
			TextView uName;
			TextView uRank;
			TextView uDis;
			TextView uStep;
			TextView uTime;
			TextView uCal;
		}

		/**
		 * Appends a load-more page and redraws the list.
		 */
		public void addData(List<SportRecordResponse.SportRecordData> data) {
			recordList.addAll(data);
			notifyDataSetChanged();
		}

		/**
		 * Clears and refills the shared list in place, so mList stays the same object.
		 */
		public void refreshData(List<SportRecordResponse.SportRecordData> data) {
			recordList.clear();
			recordList.addAll(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Switches the empty layout to the network-error image and text. The progress dialog is shown,
	 * then dismissed on the handler 2000 ms later.
	 */
	private void showLodingFail() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		setProgressBar(true);
		ImageView tem_history_image = (ImageView) mEmptyLayout
				.findViewById(R.id.tem_history_image);
		tem_history_image
				.setImageDrawable(getResources().getDrawable(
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
	 * Sends one page request. The result arrives asynchronously on handler with type as the
	 * request kind.
	 */
	private void postGetSportRecord(int type) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(GreenWaySportRecordActivity.this,handler,HttpUrl.BaseUrl + "user/findSportRecord");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		// A refresh always starts again from the first page.
		if (type == REFRESH) {
			page = 1;
		}
		nameValuePair.add(new BasicNameValuePair("token", pf.getTOKEN()));
		nameValuePair.add(new BasicNameValuePair("pageNo", "" + page));
		// Fixed page size of 15 records per request.
		nameValuePair.add(new BasicNameValuePair("pageSize", "15"));
		nameValuePair.add(new BasicNameValuePair("version",MyApplication.getInstance().getAppVersionName(GreenWaySportRecordActivity.this)));
		// Time of the request in milliseconds since the epoch.
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(type, nameValuePair,new SportRecordResponse());
	}
}
