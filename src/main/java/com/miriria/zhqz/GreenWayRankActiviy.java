/*
 * Shows a paged leaderboard fetched from the user/findSportRank endpoint, with the signed-in
 * user's own rank in a header above the list. initView wires a pull-to-refresh list and a
 * clickable empty layout, then calls postGetSportRank with REFRESH when the network is up. The
 * request hands its result to handler, which reads msg.what for the outcome and msg.arg1 for the
 * request type, then updates the adapter, the header, the empty layout and the progress dialog.
 * The page counter is shared by every request path: it is reset to 1 on REFRESH and incremented
 * after each successful response.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.RankDataResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.StepUtil;
import com.miriria.view.CircleImageView;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmebex.manager.DanUilManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * 绿道排行榜
 * 
 */
public class GreenWayRankActiviy extends BaseActivity implements OnClickListener {

	/**
	 * Key under which MyApplication stores and returns this screen's last-updated label, through
	 * getLabel and setLabel.
	 */
	String key = GreenWayRankActiviy.class.getSimpleName();
	/**
	 * REFRESH and LOAD_MORE are passed to startAsyncTask as the request type, and handler reads
	 * them back from msg.arg1 to decide whether to replace or append rows.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	private Button title_btn_L, title_btn_R;
	private TextView T_text;
	private View mEmptyLayout;
	private TextView head_history_text, tv_loading_failed;
	private ListView gwRankList;
	private PullToRefreshListView mPullToRefreshListView;
	GWRankAdapter adapter;
	/**
	 * This is the same list instance the adapter holds, so addData and refreshData change it
	 * directly.
	 */
	List<RankDataResponse.RankList> mList;
	SettingPreferences pf;
	private ProgressDialogBar progressBar;
	/**
	 * Page number sent as pageNo. After a REFRESH loads page 1, the success branch raises it to 2,
	 * so the next pull-up requests page 2. It also increments when the returned list is empty.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gwrank);
		setTranslucentStatus();
		pf = new SettingPreferences(this);
		progressBar = ProgressDialogBar.createDialog(this);
		initView();

	}

	/**
	 * 初始化视图文件
	 */
	private void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("绿道排行榜");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout.findViewById(R.id.tv_loading_failed);
		// 空白页点击加载
		mEmptyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasNetWork()) {
					postGetSportRank(HttpUrl.BaseUrl + "user/findSportRank", REFRESH);
				} else {
					showLodingFail();
				}
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.gwrank_list);
		gwRankList = mPullToRefreshListView.getRefreshableView();

		mList = new ArrayList<RankDataResponse.RankList>();
		adapter = new GWRankAdapter(this, mList);

		gwRankList.setAdapter(adapter);

		// Restores the last-updated text saved by an earlier refresh, so the header shows it
		// before any new pull.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(MyApplication.getInstance().getLabel(key));
		// Mode.BOTH enables pull-down and pull-up. The proxies fetched with (false, true) change
		// only the end (footer) labels, so these load-more texts leave the header labels alone.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		gwRankList.setSelector(R.color.transparent);

		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The timestamp is saved when the pull starts, not when data arrives, so a failed
				// request still updates the label.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				MyApplication.getInstance().setLabel(key, label);

				// A visible head view means the user pulled down, which reloads from page 1.
				// Otherwise the pull came from the bottom, which fetches the next page.
				if (refreshView.isHeadViewShowing()) {
					postGetSportRank(HttpUrl.BaseUrl + "user/findSportRank", REFRESH);
				} else {
					postGetSportRank(HttpUrl.BaseUrl + "user/findSportRank", LOAD_MORE);
				}
			}
		});
		if (hasNetWork()) {
			postGetSportRank(HttpUrl.BaseUrl + "user/findSportRank", REFRESH);
		} else {
			showLodingFail();
		}
	}

	/**
	 * Outcome codes: 0 delivers a RankDataResponse, 1 shows the no-records message, and 2 shows
	 * the network failure view. Each branch ends the refresh animation and hides the progress
	 * dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				RankDataResponse res = (RankDataResponse) msg.obj;
				mEmptyLayout.setVisibility(View.GONE);
				// LOAD_MORE appends rows. REFRESH also updates the header, then replaces the rows.
				// A refresh that returns an empty or null list leaves the old rows on screen.
				if (msg.arg1 == LOAD_MORE) {
					if (res.data.rankList != null && res.data.rankList.size() > 0) {
						adapter.addData(res.data.rankList);
					}
				} else if (msg.arg1 == REFRESH) {
					if (res.data.myRank != null) {
						setHeadData(res.data.myRank);
					}
					if (res.data.rankList != null && res.data.rankList.size() > 0) {
						adapter.refreshData(res.data.rankList);
					}
				}

				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				// Advances the page after every successful response, whether it was a refresh or a
				// load-more.
				page++;
				break;
			case 1:
				// Hides the retry hint, because this case comes from a successful call with
				// nothing to show rather than from a failure.
				tv_loading_failed.setVisibility(View.INVISIBLE);
				head_history_text.setText("还没运动记录！");
				mEmptyLayout.setVisibility(View.VISIBLE);
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				break;
			case 2:
				showLodingFail();
				mPullToRefreshListView.onRefreshComplete();

				setProgressBar(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		this.finish();
	}

	public class GWRankAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		List<RankDataResponse.RankList> gwRanklist;

		public GWRankAdapter(Context context, List<RankDataResponse.RankList> gwRanklist) {
			mInflater = LayoutInflater.from(context);
			this.gwRanklist = gwRanklist;
		}

		@Override
		public int getCount() {
			// The row count follows the shared list directly, so the view only updates after
			// notifyDataSetChanged.
			return gwRanklist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so no recycled row ever keeps
			// data from another position.
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gwrank_listitem, null);
			holder.uRank = (TextView) convertView.findViewById(R.id.gwrankItem_Ranking);
			holder.uImg = (CircleImageView) convertView.findViewById(R.id.gwrankItem_UserImg);
			holder.uName = (TextView) convertView.findViewById(R.id.gwrankItem_UserName);
			holder.uDis = (TextView) convertView.findViewById(R.id.gwrankItem_KM);

			holder.uRank.setText(String.valueOf(gwRanklist.get(position).rownum));
			String uname = gwRanklist.get(position).name;
			// Names of six or more characters are cut to their first six and followed by "...".
			// For example, "abcdefg" and "abcdef" both show as "abcdef...".
			if (uname.length() >= 6) {
				holder.uName.setText(uname.substring(0, 6) + "...");
			} else {
				holder.uName.setText(gwRanklist.get(position).name);
			}

			double totalDistance = gwRanklist.get(position).totalDistance;
			// Divides the stored distance by 1000 before formatting and appends the km unit. For
			// example, 12345 becomes 12.345 before StepUtil.formatDouble formats it.
			holder.uDis.setText(StepUtil.formatDouble(totalDistance / 1000.0) + "公里");
			String photoUrl = gwRanklist.get(position).photo;
			// Only photo strings longer than 35 characters are loaded through DanUilManager.
			// Shorter ones, including empty strings, get the default head drawable.
			if (photoUrl.length() > 35) {
				DanUilManager.getLoader().displayImage(photoUrl, holder.uImg, DanUilManager.getOption());
			} else {
				holder.uImg.setBackgroundResource(R.drawable.user_imagehead);
			}
			// Positions 0 to 2, the first three rows, get the highlight colour. Every later row
			// gets the grey colour.
			if (position <= 2) {
				holder.uRank.setTextColor(0xFFFC5D54);
			} else {
				holder.uRank.setTextColor(0xFF959595);
			}
			return convertView;
		}

		public void addData(List<RankDataResponse.RankList> data) {
			gwRanklist.addAll(data);
			notifyDataSetChanged();
		}

		public void refreshData(List<RankDataResponse.RankList> data) {
			gwRanklist.clear();
			gwRanklist.addAll(data);
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView uRank, uName, uDis;
			CircleImageView uImg;
		}
	}

	/**
	 * The header photo comes from the saved preferences, not from the response. The distance is
	 * shown with two decimals, so 1500 becomes "1.50".
	 */
	private void setHeadData(RankDataResponse.MyRank data) {
		TextView mRank = (TextView) findViewById(R.id.gwrank_myrank);
		TextView mDis = (TextView) findViewById(R.id.gwrank_km);
		CircleImageView mUserHead = (CircleImageView) findViewById(R.id.gwrank_userImg);
		if (pf.getPhotoUrl() != null && !"".equals(pf.getPhotoUrl())) {
			DanUilManager.getLoader().displayImage(pf.getPhotoUrl(), mUserHead, DanUilManager.getOption());
		} else {
			mUserHead.setBackgroundResource(R.drawable.user_imagehead);
		}
		mRank.setText(String.valueOf(data.rownum));
		mDis.setText(String.format("%.2f", data.totalDistance / 1000.0));
	}

	/**
	 * The null check guards against calls made before onCreate assigns the dialog.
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

	/**
	 * Shows the progress dialog, then posts the page query. The page reset for REFRESH must come
	 * before pageNo is added, or a refresh would request the current load-more page. Page size is
	 * fixed at 15, and timeStamp is the current time in milliseconds.
	 */
	private void postGetSportRank(String url, int type) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		if (type == REFRESH) {
			page = 1;
		}
		nameValuePair.add(new BasicNameValuePair("token", pf.getTOKEN()));
		nameValuePair.add(new BasicNameValuePair("pageNo", page + ""));
		nameValuePair.add(new BasicNameValuePair("pageSize", "15"));
		nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));

		postTask.startAsyncTask(type, nameValuePair, new RankDataResponse());
	}

	/**
	 * Shows the network-failure message in the empty layout. It also briefly shows the progress
	 * dialog, and a message posted on handler dismisses it after 2 seconds.
	 */
	private void showLodingFail() {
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
		}, 2 * 1000);
	}
}
