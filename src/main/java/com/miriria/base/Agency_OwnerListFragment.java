/*
 * Shows one tab of a user's records, filtered by a server-side state and fetched page by page from
 * the getAllBiddByUserId endpoint into a pull-to-refresh list. newInstance stores the tab index
 * and the display titles, and onCreate reads them back. onCreateView builds its helpers before
 * initView wires the list and fires the first REFRESH request. postGetData sends each request
 * through RequestAsyncTask, whose result arrives as a message to handler; handler replaces or
 * appends adapter rows, shows the empty or failure layout, and advances page. Pull-down reloads
 * from page 1, pull-up asks for the next page, and tapping a row opens one of two detail screens.
 */
package com.miriria.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miriria.adapter.ProjectOwnerAdapter;
import com.miriria.mode.AgencyResponse;
import com.miriria.net.NetWorkHelper;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.Agency_OwnerDetaileActivity;
import com.miriria.zhqz.Agency_OwnerDetaile_1_Activity;
import com.miriria.zhqz.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class Agency_OwnerListFragment extends Fragment {

	/**
	 * Request types. postGetData passes one to the task and it comes back in msg.arg1, which tells
	 * the handler whether to replace rows or append them.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	/**
	 * Display titles from the arguments, indexed by position like TITLES. title[position] is sent
	 * to the detail screens and decides which one opens.
	 */
	private String[] title;
	/**
	 * State values sent to the server, one per tab. position must be a valid index both here (0 to
	 * 6) and in title, or the lookups throw ArrayIndexOutOfBoundsException.
	 */
	private String[] TITLES = { "待审", "发布", "结束", "草稿", "撤销申请中", "撤销", "作废" };
	private TextView tv_loading_failed, head_history_text;
	Gson gson = new Gson();
	private ProgressDialogBar progressBar;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mAgencyList;
	private ArrayList<Map<String, String>> mList;
	private ProjectOwnerAdapter adapter;
	private SettingPreferences pf;
	private int position;
	private static final String ARG_POSITION = "position";
	private View mEmptyLayout, view;
	/**
	 * Next page to request. A REFRESH resets it to 1 and each success message adds 1, so after a
	 * refresh the next pull-up asks for page 2.
	 */
	private int page = 1;

	/**
	 * The fragment must be created through this factory, because onCreate reads both arguments
	 * back. The framework keeps the argument bundle when it recreates the fragment.
	 */
	public static Agency_OwnerListFragment newInstance(int position,
			String[] title) {
		Agency_OwnerListFragment f = new Agency_OwnerListFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putStringArray("title", title);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		title = getArguments().getStringArray("title");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_agency_ownerlist, null);
		// The preferences and the progress dialog must exist before initView, because initView may
		// call postGetData at once and postGetData uses both.
		pf = new SettingPreferences(getActivity());
		progressBar = ProgressDialogBar.createDialog(getActivity());
		initView();
		return view;
	}

	public void initView() {

		mEmptyLayout = view.findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout
				.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout
				.findViewById(R.id.tv_loading_failed);

		// Tapping the empty or failure layout retries a refresh, but only when a network is
		// available; otherwise the failure screen is shown again.
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetWorkHelper.isNetworkAvailable(getActivity())) {
					postGetData(REFRESH, TITLES[position]);
				} else {
					showLodingFail();
				}

			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.agency_owmer_list);
		mAgencyList = mPullToRefreshListView.getRefreshableView();
		mAgencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// When the display title equals the literal below, the row opens the other detail
				// activity; both intents carry the same three extras. arg2 - 1 skips the header
				// row that the pull-to-refresh list puts before the data rows, so position 1 maps
				// to adapter item 0.
				if (title[position].equals("已结束")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							Agency_OwnerDetaile_1_Activity.class);
					intent.putExtra("unid", ((Map<String, String>) adapter.getItem(arg2 - 1)).get("unid"));
					intent.putExtra("state", title[position]);
					intent.putExtra("STATE", TITLES[position]);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							Agency_OwnerDetaileActivity.class);
					intent.putExtra("unid", ((Map<String, String>) adapter.getItem(arg2 - 1)).get("unid"));
					intent.putExtra("state", title[position]);
					intent.putExtra("STATE", TITLES[position]);
					startActivity(intent);

				}
			}
		});
		mAgencyList.setDividerHeight(1);
		mAgencyList.setSelector(com.jalmebex.R.color.transparent);
		mList = new ArrayList<Map<String, String>>();
		adapter = new ProjectOwnerAdapter(getActivity(), mList);
		mAgencyList.setAdapter(adapter);
		// BOTH enables pulling down at the top and pulling up at the bottom; onRefresh tells the
		// two apart.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAgencyList.setSelector(com.jalmebex.R.color.transparent);
		// The last-updated label is kept in MyApplication under this tab's state key, so each tab
		// restores its own label.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				MyApplication.getInstance().getLabel(TITLES[position]));
		// The (false, true) proxy addresses only the bottom loading layout, so these three labels
		// apply to pull-up only.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.pull_to_load));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.loading));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.release_to_load));
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils
								.formatDateTime(
										getActivity(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Stores the new label under the same key that is read when the view is
						// built.
						MyApplication.getInstance().setLabel(TITLES[position],
								label);
						// A showing header means the user pulled down, so the list restarts from
						// page 1. Otherwise the footer was pulled and the next page is loaded.
						if (refreshView.isHeadViewShowing()) {
							postGetData(REFRESH, TITLES[position]);
						} else {
							postGetData(LOAD_MORE, TITLES[position]);
						}

					}
				});
		// The first load runs while the view is being created; without a network the failure
		// layout is shown instead.
		if (NetWorkHelper.isNetworkAvailable(getActivity())) {
			postGetData(REFRESH, TITLES[position]);
		} else {
			showLodingFail();
		}

	}

	/**
	 * Shows the network-failure image and a retry prompt. It also shows the progress dialog and
	 * posts a task through handler that dismisses it after 2000 ms.
	 */
	private void showLodingFail() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		setProgressBar(true);
		ImageView tem_history_image = (ImageView) mEmptyLayout
				.findViewById(R.id.tem_history_image);
		tem_history_image.setImageDrawable(getResources().getDrawable(
				R.drawable.def_wangluolianjieshibai));
		head_history_text.setText("网络连接失败");
		tv_loading_failed.setText("点击屏幕加载");
		mEmptyLayout.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setProgressBar(false);
			}
		}, 2000);

	}

	/**
	 * Does nothing when the dialog was never created, which covers calls made before onCreateView.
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
	 * The handler is bound to the looper of the thread that constructs the fragment. msg.what is
	 * one of the Constants handler codes, and on success msg.obj holds the AgencyResponse.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.Handler_Success:
				AgencyResponse res = (AgencyResponse) msg.obj;

				// A null data field skips the row update, but the code below still ends the
				// refresh, hides the dialog and advances page.
				if (res.data != null) {
					mList.clear();
					// The JSON is parsed without a target type, and the result is cast to a list
					// of string maps for the adapter.
					mList = (ArrayList<Map<String, String>>) gson.fromJson(res.data, Object.class);
					// arg1 carries the request type passed to startAsyncTask
					if (msg.arg1 == LOAD_MORE) {
						// An empty page on pull-up leaves the existing rows as they are and shows
						// a toast instead.
						if (mList != null && mList.size() > 0) {
							adapter.addData(mList);
						} else {
							Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT).show();
						}
					} else if (msg.arg1 == REFRESH) {
						// On refresh the rows are replaced. An empty result shows the empty layout
						// with the retry text hidden.
						if (mList != null && mList.size() > 0) {
							mEmptyLayout.setVisibility(View.GONE);
							adapter.refreshData(mList);
						} else {
							tv_loading_failed.setVisibility(View.INVISIBLE);
							head_history_text.setText("还没有记录哦！");
							mEmptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				// page is incremented after every success message, whether or not any rows came
				// back.
				page++;
				break;
			// Exception and failed results both end the pull animation and hide the dialog, but
			// they leave page unchanged.
			case Constants.Handler_Exception:
				showLodingFail();
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				break;
			case Constants.Handler_Failed:
				tv_loading_failed.setVisibility(View.INVISIBLE);
				head_history_text.setText("还没有记录！");
				mEmptyLayout.setVisibility(View.VISIBLE);
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				break;
			}
		}
	};

	/**
	 * Builds the paged request for one state and starts it. The result reaches handler with type
	 * in arg1.
	 */
	private void postGetData(int type, String title) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(getActivity(),
				handler, HttpUrl.BaseUrl + "getAllBiddByUserId");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		// A refresh always restarts at page 1 before curPage is added.
		if (type == REFRESH) {
			page = 1;
		}
		// If encoding throws, the parameters after userId, curPage and pageSize are not added, and
		// the request is still sent with those three.
		try {
			nameValuePair.add(new BasicNameValuePair("userId", pf
					.getAgentUserId()));
			nameValuePair.add(new BasicNameValuePair("curPage", page + ""));
			// Each request asks for a fixed page size of 15 rows.
			nameValuePair.add(new BasicNameValuePair("pageSize", "15"));
			nameValuePair.add(new BasicNameValuePair("state", URLEncoder
					.encode(title, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("version", MyApplication
					.getInstance().getAppVersionName(getActivity())));
			// The current time in milliseconds since the epoch, sent as a decimal string.
			nameValuePair.add(new BasicNameValuePair("timeStamp", time + ""));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postTask.startAsyncTask(type, nameValuePair, new AgencyResponse());
	}
}
