/*
 * Shows a yearly list of income and expense records fetched from the server, with a year picker
 * that fetches again on each choice. Every fetch goes through postGetProvidentData, which reads
 * the year from the year label, starts a RequestAsyncTask bound to the shared handler and shows
 * the progress dialog. The handler then refills mList, which the adapter was given, or shows the
 * empty/failed layout. The year label, mCalendar and the list are shared state: the label must be
 * updated before a fetch so the right year is sent, and pull-to-refresh, the empty-layout tap and
 * the picker all reuse the same request.
 */
package com.miriria.zhqz;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.adapter.ProvidentExpenseAdapter;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.ProvidentExpenseInfo;
import com.miriria.mode.ProvidentExpenseResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.widget.MyListView;
import com.miriria.widget.MyListView.OnRefreshListener;
import com.miriria.widget.ProgressDialogBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class ProvidentExpenseActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Label showing the selected year; its text is sent as the year parameter, so it also serves
	 * as request state.
	 */
	private TextView bt_check_year;
	private MyListView mListView;
	private ProgressDialogBar progressBar;
	private List<ProvidentExpenseInfo> mList;
	private ProvidentExpenseAdapter adapter;
	private View mEmptyLayout;
	private TextView tv_loading_failed;
	private static final int REFRESH = 1;
	private TextView head_history_text;
	/**
	 * Holds the selected date; only its year is ever shown or sent, through mDateFormat's
	 * four-digit year pattern.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy",
			Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provident_dent_about_me);
		setTranslucentStatus();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("收支明细");
		Button title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		// Hidden until a fetch fails or returns nothing; tapping it retries the fetch when the
		// network is up, or shows the failure view again when it is not.
		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout
				.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout
				.findViewById(R.id.tv_loading_failed);
		mEmptyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasNetWork()) {
					postGetProvidentData(HttpUrl.BaseUrl + "user/prf/findPrfRecord",
							REFRESH);
				} else
					showLodingFail();
			}
		});
		progressBar = ProgressDialogBar.createDialog(this);
		mListView = (MyListView) findViewById(R.id.myListView1);
		// This list instance is handed to the adapter; the handler clears and refills it in place
		// and then notifies the adapter.
		mList = new ArrayList<ProvidentExpenseInfo>();
		adapter = new ProvidentExpenseAdapter(this, mList);
		mListView.setAdapter(adapter);
		mListView.setDivider(null);
		findViewById(R.id.check_year).setOnClickListener(this);
		bt_check_year = (TextView) findViewById(R.id.bt_check_year);
		// The label starts at the current year and must be set before the first fetch below reads
		// it.
		bt_check_year.setText(mDateFormat.format(mCalendar.getTime()));
		if (hasNetWork()) {
			postGetProvidentData(HttpUrl.BaseUrl + "user/prf/findPrfRecord",
					REFRESH);
		} else
			showLodingFail();

		// Pull-to-refresh skips the network check and relies on the handler's non-zero branch to
		// reach the failure view.
		mListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				postGetProvidentData(HttpUrl.BaseUrl + "user/prf/findPrfRecord",
						REFRESH);
			}
		});
	}

	/**
	 * Shows the network-failure image and a tap-to-reload prompt for the selected year, flashing
	 * the progress dialog and dismissing it one second later through the handler.
	 */
	private void showLodingFail() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		setProgressBar(true);
		ImageView tem_history_image = (ImageView) mEmptyLayout
				.findViewById(R.id.tem_history_image);
		tem_history_image.setImageDrawable(getResources().getDrawable(
				R.drawable.def_wangluolianjieshibai));
		head_history_text.setText("无法查询到" + mDateFormat.format(mCalendar.getTime())
				+ "年的记录");
		tv_loading_failed.setText("点击屏幕加载");
		mEmptyLayout.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setProgressBar(false);
			}
		}, 1000);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_btn_left:
			finish();
			break;

		case R.id.check_year:
			setYearPickerDialog();
			break;
		}
	}

	/**
	 * Does nothing when the dialog was not created.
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
	 * Receives task results on the thread that created the activity: msg.what 0 carries a
	 * ProvidentExpenseResponse, and any other value goes to the failure view. Only arg1 equal to
	 * REFRESH updates the list; otherwise a message with what 0 just hides the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ProvidentExpenseResponse result = (ProvidentExpenseResponse) msg.obj;
				if (msg.arg1 == REFRESH) {
					// A non-empty result replaces the whole list. Null or empty data clears it and
					// shows the empty layout with its reload prompt hidden, so a year with no
					// records shows no stale rows.
					if (result.data != null && result.data.size() > 0) {
						mEmptyLayout.setVisibility(View.GONE);
						mList.clear();
						mList.addAll(result.data);
						adapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					}else {
						mList.clear();
						adapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
						tv_loading_failed.setVisibility(View.INVISIBLE);
						mEmptyLayout.setVisibility(View.VISIBLE);
						head_history_text.setText("无法查询到" + mDateFormat.format(mCalendar.getTime())
								+ "年的记录");
					}
				} 
				setProgressBar(false);
			} else {
				mListView.onRefreshComplete();
				showLodingFail();
			}
		}
	};

	/**
	 * Depth-first search of the view tree that returns the first DatePicker in child order, or
	 * null when group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a date picker limited to the range from fifteen years before the selected date up to
	 * today, then hides two of its columns so that it works as a year picker. A chosen date
	 * updates mCalendar and the label before the fetch runs.
	 */
	private void setYearPickerDialog() {
		OnDateSetListener callBack = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mCalendar.set(Calendar.YEAR, year);
				mCalendar.set(Calendar.MONTH, monthOfYear);
				mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				bt_check_year.setText(mDateFormat.format(mCalendar.getTime()));
				postGetProvidentData(HttpUrl.BaseUrl + "user/prf/findPrfRecord",
						REFRESH);
			}
		};

		final DatePickerDialog dialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, callBack,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH)) {
			// This empty override keeps the base dialog's onStop from running; on some platform
			// versions that method fires the date-set callback again when the dialog closes.
			@Override
			protected void onStop() {
			}
		};
		View inflate = getLayoutInflater().inflate(R.layout.social_picker_title,
				null);
		dialog.setCustomTitle(inflate);
		// 最早可选日期为15年前，使用副本以免改动已选年份
		Calendar minCalendar = (Calendar) mCalendar.clone();
		// The bound follows the current selection: if the selected year is N, the earliest pick is
		// N−15, so choosing an older year lets the next dialog reach further back.
		minCalendar.add(Calendar.YEAR, -15);
		Date minDate = minCalendar.getTime();
		dialog.getDatePicker().setMinDate(minDate.getTime());
		dialog.getDatePicker().setMaxDate(new Date().getTime());
		// The dialog is shown first so that its window content exists for the search below.
		dialog.show();

		// 隐藏月、日选择，只保留年份
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		// Relies on the picker's internal nesting: two levels down, children 1 and 2 are hidden
		// and child 0 stays visible.
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(1).setVisibility(View.GONE);
		}
	}

	/**
	 * 用post方式向服务器请求数据
	 * 
	 * @param url
	 * @param type
	 */
	private void postGetProvidentData(String url, int type) {
		// The handler passed here receives the result; type is handed to the task unchanged.
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		SettingPreferences spf = new SettingPreferences(this);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		nameValuePair.add(new BasicNameValuePair("token", spf.getTOKEN()));
		// The year comes from the label, not from mCalendar, so callers must update the label
		// first.
		nameValuePair.add(new BasicNameValuePair("year", bt_check_year.getText()
				.toString()));
		// The current time in milliseconds since the epoch is sent as timeStamp with each request.
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(time)));
		postTask.startAsyncTask(type, nameValuePair,
				new ProvidentExpenseResponse());
		setProgressBar(true);
	}

}
