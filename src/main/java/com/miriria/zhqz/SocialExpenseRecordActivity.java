/*
 * Lists social security payment records for one month the user picks, starting with the current
 * month. The month is held in mCalendar and shown in CheckYear, whose text is what postGetSocial
 * sends as yearMonth. The first load, pull-to-refresh, tapping the empty view and picking a date
 * each call postGetSocial with the REFRESH tag. Results arrive in handler, which fills the shared
 * list or switches the empty view between a no-records message and a network-failure prompt.
 */
package com.miriria.zhqz;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.adapter.SocialExpenseAdapter;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.SocialExpenseInfo;
import com.miriria.mode.SocialExpenseResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.widget.MyListView;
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

/***************************************************
 * 社保缴费明细页面
 *****************************************************/
public class SocialExpenseRecordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag returned in msg.arg1; handler fills the list only for this tag.
	 */
	private static final int REFRESH = 1;

	private MyListView mListView;
	/**
	 * The adapter holds this same instance, and handler edits it in place before notifying, so the
	 * field must not be reassigned.
	 */
	private List<SocialExpenseInfo> mList;
	private SocialExpenseAdapter adapter;
	private View mEmptyLayout;
	private TextView head_history_text, tv_loading_failed, CheckYear;
	private ProgressDialogBar progressBar;

	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * The single M drops the leading zero, so a March date formats as the year followed by -3; the
	 * result is both the request parameter and part of the empty-view message.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-M", Locale.CHINA);

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				SocialExpenseResponse result = (SocialExpenseResponse) msg.obj;
				if (msg.arg1 == REFRESH) {
					if (result.data != null && result.data.size() > 0) {
						mEmptyLayout.setVisibility(View.GONE);
						// Replaces rather than appends, so each refresh shows only the selected
						// month.
						mList.clear();
						mList.addAll(result.data);
						adapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					} else {
						// An empty result clears the previous month's rows before the no-records
						// view is shown.
						mList.clear();
						adapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
						tv_loading_failed.setVisibility(View.INVISIBLE);
						mEmptyLayout.setVisibility(View.VISIBLE);
						head_history_text.setText("无法查询到" + mDateFormat.format(mCalendar.getTime()) + "记录");
					}
				}
			} else if (msg.what == 1) {
				mListView.onRefreshComplete();
				mEmptyLayout.setVisibility(View.VISIBLE);
				tv_loading_failed.setVisibility(View.INVISIBLE);
				head_history_text.setText("无法查询到" + mDateFormat.format(mCalendar.getTime()) + "记录");

			} else {
				mListView.onRefreshComplete();
				showLodingFail();
			}
			setProgressBar(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_security_about_me);
		setTranslucentStatus();
		initView();

	}

	private void initView() {
		((TextView) findViewById(R.id.ser_title)).setText("收支明细");
		Button title_btn_L = (Button) findViewById(R.id.ser_left);
		findViewById(R.id.ser_right).setOnClickListener(this);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		// Hidden until a load reports no data or a failure; tapping it retries only when a network
		// is available.
		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout.findViewById(R.id.tv_loading_failed);
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasNetWork()) {
					postGetSocial(HttpUrl.BaseUrl + "user/ssf/findSsfRecord", CheckYear.getText().toString().trim(), REFRESH);
				} else {
					showLodingFail();
				}
			}
		});
		progressBar = ProgressDialogBar.createDialog(this);
		CheckYear = (TextView) findViewById(R.id.ser_check_year);
		mListView = (MyListView) findViewById(R.id.myListView_ser);
		mListView.setDivider(null);
		mList = new ArrayList<SocialExpenseInfo>();
		adapter = new SocialExpenseAdapter(this, mList);
		mListView.setAdapter(adapter);
		// Has to be set before the first request below, which reads this text as the month.
		CheckYear.setText(mDateFormat.format(mCalendar.getTime()));
		if (hasNetWork()) {
			postGetSocial(HttpUrl.BaseUrl + "user/ssf/findSsfRecord", CheckYear.getText().toString().trim(), REFRESH);
		} else {
			showLodingFail();
		}
		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				postGetSocial(HttpUrl.BaseUrl + "user/ssf/findSsfRecord", CheckYear.getText().toString().trim(), REFRESH);
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ser_left:
			onBackPressed();
			break;
		case R.id.ser_right:
			setYearPickerDialog();
			break;
		}

	}

	private void setProgressBar(Boolean visiable) {

		if (progressBar != null) {
			if (visiable)
				progressBar.show();
			else
				progressBar.dismiss();
		}
	}

	/**
	 * Shows the failure image and a tap-to-load hint, then shows the progress dialog and dismisses
	 * it after 1 s; a Runnable posted to handler runs directly and does not pass through
	 * handleMessage.
	 */
	private void showLodingFail() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		setProgressBar(true);
		ImageView tem_history_image = (ImageView) mEmptyLayout.findViewById(R.id.tem_history_image);
		tem_history_image.setImageDrawable(getResources().getDrawable(R.drawable.def_wangluolianjieshibai));
		head_history_text.setText("网络连接失败");
		tv_loading_failed.setText("点击屏幕加载");
		mEmptyLayout.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SocialExpenseRecordActivity.this.setProgressBar(false);
			}
		}, 1000);
	}

	private void setYearPickerDialog() {
		DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// The day is stored too, but only year and month reach the formatted text and the
				// request.
				mCalendar.set(Calendar.YEAR, year);
				mCalendar.set(Calendar.MONTH, monthOfYear);
				mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				CheckYear.setText(mDateFormat.format(mCalendar.getTime()));
				postGetSocial(HttpUrl.BaseUrl + "user/ssf/findSsfRecord", CheckYear.getText().toString().trim(), REFRESH);

			}
		};
		// Opens on the currently selected date; the empty onStop override skips the base dialog's
		// own behaviour when it stops.
		DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, callBack,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH)) {
			@Override
			protected void onStop() {
			}
		};
		View inflate = getLayoutInflater().inflate(R.layout.social_picker_title, null);
		dialog.setCustomTitle(inflate);
		// 最早可选日期为15年前，使用副本以免改动当前选中日期
		Calendar minCalendar = (Calendar) mCalendar.clone();
		minCalendar.add(Calendar.YEAR, -15);
		Date minDate = minCalendar.getTime();
		dialog.getDatePicker().setMinDate(minDate.getTime());
		// Dates after the current moment cannot be chosen.
		dialog.getDatePicker().setMaxDate(new Date().getTime());
		dialog.show();
		// Hides the child at index 2 of the picker's first nested layout. This relies on the
		// platform's picker view structure and is skipped when no picker is found.
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		}
	}

	/**
	 * Depth-first search that returns the first DatePicker under group, or null when none is found
	 * or group is null.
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
	 * Sends the token, the month text and the current epoch milliseconds as timeStamp; the
	 * progress dialog stays up until handler dismisses it.
	 */
	private void postGetSocial(String url, String yearMonth, int type) {
		RequestAsyncTask postTask = new RequestAsyncTask(this,handler , url); // POST请求后台
		SettingPreferences spf = new SettingPreferences(this);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		nameValuePair.add(new BasicNameValuePair("token", spf.getTOKEN()));
		nameValuePair.add(new BasicNameValuePair("yearMonth", yearMonth));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(type, nameValuePair, new SocialExpenseResponse());
		setProgressBar(true);
	}
}
