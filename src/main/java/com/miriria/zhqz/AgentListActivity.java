/*
 * Shows a pull-to-refresh list of records for the logged-in agent under two tabs, each backed by
 * its own server endpoint. Every load goes through postGetData, which builds form parameters and
 * starts a RequestAsyncTask that reports back to the handler. The handler chooses between refresh
 * and load-more by reading the op value back from msg.arg1. The fields index, mUrl and page are
 * shared between the tab clicks, the request builder and the handler, so they must be set before
 * postGetData runs. A broadcast with action ExitActivity closes the screen.
 */
package com.miriria.zhqz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miriria.adapter.AgencyAdapter;
import com.miriria.adapter.ProjectOwnerAdapter;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.AgencyResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class AgentListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key under which MyApplication keeps the last-updated label, so the pull header can show the
	 * time of the previous refresh when the screen is recreated.
	 */
	String key = "AgentListActivity";
	Gson gson = new Gson();
	ProjectOwnerAdapter pOwneradapter;
	AgencyAdapter agencyadapter;
	private ArrayList<Map<String, String>> mList;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	private Button title_btn_L, title_btn_R;
	private TextView T_text;
	private TextView showBidding;
	private TextView quoteditem;
	private LinearLayout showBidding_ll;
	private LinearLayout quoteditem_ll;
	private String mUrl;
	/**
	 * 0 selects the bidding tab, which is not paged; 1 selects the quoted-items tab, the only one
	 * that sends paging parameters. It is also passed to the adapter with every data set.
	 */
	private int index = 0;
	private View mEmptyLayout;
	private TextView head_history_text, tv_loading_failed;
	/**
	 * Next page to request. A REFRESH resets it to 1, and each reply the handler receives with
	 * what 0 advances it.
	 */
	private int page = 1;
	private ProgressDialogBar progressBar;
	SettingPreferences pf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agentlist);
		setTranslucentStatus();
		pf = new SettingPreferences(this);
		progressBar = ProgressDialogBar.createDialog(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any broadcast with action ExitActivity finishes this screen; the receiver registered
		// here is released in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitActivity");
		registerReceiver(finishAppReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishAppReceiver);
	}

	protected BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};

	private void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("涉批中介");
		title_btn_R.setBackgroundResource(R.drawable.agent_icon2);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_R.setOnClickListener(this);
		title_btn_L.setOnClickListener(this);
		showBidding = (TextView) findViewById(R.id.agentlist_showBidding);
		quoteditem = (TextView) findViewById(R.id.agentlist_quoteditem);
		showBidding_ll = (LinearLayout) findViewById(R.id.agentlist_showBidding_ll);
		quoteditem_ll = (LinearLayout) findViewById(R.id.agentlist_quoteditem_ll);
		showBidding.setOnClickListener(this);
		quoteditem.setOnClickListener(this);
		showBidding_ll.setOnClickListener(this);
		quoteditem_ll.setOnClickListener(this);
		showBidding.setTextColor(getResources().getColor(R.color.color_4cd864));
		// The screen opens on the bidding tab, so the list starts in pull-from-start mode with no
		// load-more.
		mUrl = HttpUrl.BaseUrl + "showBidding";
		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout.findViewById(R.id.tv_loading_failed);
		// Tapping the empty or failure layout retries a full refresh of the current tab's URL, or
		// shows the failure view again when there is no network.
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasNetWork()) {
					postGetData(mUrl, REFRESH);
				} else {
					showLodingFail();
				}
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.agent_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mList = new ArrayList<Map<String, String>>();
		agencyadapter = new AgencyAdapter(this, mList);
		mListView.setAdapter(agencyadapter);
		mListView.setSelector(R.color.transparent);
		// Restores the label saved under key on the previous refresh.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(MyApplication.getInstance().getLabel(key));
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull stamps the current date and time as the header label and saves it
				// under key for the next visit.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				MyApplication.getInstance().setLabel(key, label);
				// A visible header means a pull-down, which reloads from page 1; otherwise the
				// pull came from the footer and asks for the next page.
				if (refreshView.isHeadViewShowing()) {
					// 下拉刷新填充数据
					postGetData(mUrl, REFRESH);
				} else {
					// 加载更多
					postGetData(mUrl, LOAD_MORE);
				}
			}
		});

		if (hasNetWork()) {
			postGetData(mUrl, REFRESH);
		} else {
			showLodingFail();
		}
	}

	@Override
	public void onClick(View v) {
		// The tab text and its container both act as the tab. setColor greys both labels before
		// the chosen one is highlighted, then index and mUrl are set before the reload so that
		// postGetData and the handler see the new tab.
		if (v == showBidding || v == showBidding_ll) {
			mEmptyLayout.setVisibility(View.GONE);
			setColor();
			index = 0;
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mUrl = HttpUrl.BaseUrl + "showBidding";
			showBidding.setTextColor(getResources().getColor(R.color.color_4cd864));
			postGetData(mUrl, REFRESH);
		} else if (v == quoteditem || v == quoteditem_ll) {
			mEmptyLayout.setVisibility(View.GONE);
			setColor();
			index = 1;
			// 已报价项目分页，可上拉加载更多
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mUrl = HttpUrl.BaseUrl + "getOfferProjByUserId";
			quoteditem.setTextColor(getResources().getColor(R.color.color_4cd864));
			postGetData(mUrl, REFRESH);
		} else if (v == title_btn_L) {
			finish();
		} else if (v == title_btn_R) {
			Intent intent = new Intent();
			intent.setClass(AgentListActivity.this, AgencyInformationActivity.class);
			startActivity(intent);
		}
	}

	public void setColor() {
		showBidding.setTextColor(getResources().getColor(R.color.color_9595));
		quoteditem.setTextColor(getResources().getColor(R.color.color_9595));
	}

	// 设置加载数据失败提示
	private void showLodingFail() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		setProgressBar(true);
		ImageView tem_history_image = (ImageView) mEmptyLayout.findViewById(R.id.tem_history_image);
		// Switches the shared empty layout to its network-failure look; the no-records branches of
		// the handler reuse the same views with other text.
		tem_history_image.setImageDrawable(getResources().getDrawable(R.drawable.def_wangluolianjieshibai));
		head_history_text.setText("请检查网络连接");
		tv_loading_failed.setText("点击屏幕加载");
		mEmptyLayout.setVisibility(View.VISIBLE);

		// The progress dialog is shown and then dismissed after 2000 ms, giving brief feedback
		// before the failure view is left on screen.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setProgressBar(false);
			}
		}, 2000);
	}

	// 控制ProgressBar显示和不显示
	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}

		}
	}

	// post获取数据
	private void postGetData(String url, int op) {
		// The handler dismisses the dialog in every branch it handles.
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(AgentListActivity.this, handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long timeStamp = date.getTime();
		nameValuePair.add(new BasicNameValuePair("userId", pf.getAgentUserId()));
		// LOAD_MORE keeps the current page, which the handler advanced after the previous reply.
		// Example: a refresh sends curPage 1 and page becomes 2, so the next pull-up sends curPage
		// 2 and then page becomes 3.
		if (op == REFRESH) {
			page = 1;
		}
		if (index == 1) {
			nameValuePair.add(new BasicNameValuePair("curPage", page + ""));
			nameValuePair.add(new BasicNameValuePair("pageSize", "15"));
		}
		nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(timeStamp)));
		// op travels with the task so the reply can be routed to append or replace.
		postTask.startAsyncTask(op, nameValuePair, new AgencyResponse());
	}

	/**
	 * Created with the no-argument constructor during activity construction, so messages are
	 * handled on the main thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setProgressBar(false);
			switch (msg.what) {
			case 0:
				AgencyResponse res = (AgencyResponse) msg.obj;
				// Gson parses a top-level JSON array into an ArrayList of maps, which the cast
				// relies on. When data is null, mList keeps its previous contents.
				if (res.data != null) {
					mList.clear();
					mList = (ArrayList<Map<String, String>>) gson.fromJson(res.data, Object.class);
				}
				// A non-empty result is appended for LOAD_MORE and replaces the list for REFRESH.
				// An empty result shows a finished-loading toast for LOAD_MORE, or the no-records
				// view for a refresh.
				if (mList != null && mList.size() > 0) {
					if (msg.arg1 == LOAD_MORE) {
						agencyadapter.addData(index, mList);
					} else if (msg.arg1 == REFRESH) {
						agencyadapter.refreshData(index, mList);
					}
					mPullToRefreshListView.onRefreshComplete();
					setProgressBar(false);
				} else if (msg.arg1 == LOAD_MORE) {
					Toast.makeText(AgentListActivity.this, "数据加载完毕", Toast.LENGTH_SHORT).show();
				} else {
					tv_loading_failed.setVisibility(View.INVISIBLE);
					head_history_text.setText("还没有记录！");
					mEmptyLayout.setVisibility(View.VISIBLE);
					setProgressBar(false);

				}
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				page++;
				break;
			// Shows the same no-records view as an empty refresh and stops the pull animation.
			case 1:
				tv_loading_failed.setVisibility(View.INVISIBLE);
				head_history_text.setText("还没有记录！");
				mEmptyLayout.setVisibility(View.VISIBLE);
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				break;
			// Shows the network-failure view, which retries when tapped.
			case 2:
				showLodingFail();
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				break;
			}
		}
	};
}
