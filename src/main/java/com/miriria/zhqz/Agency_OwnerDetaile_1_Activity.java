/*
 * Loads one bidding record by the "unid" intent extra and shows its unit, agency, two contacts,
 * offer amount and promised time. initView binds the views and, when a network is reported, posts
 * unid, app version and a timestamp to getBiddByUnid via RequestAsyncTask together with the
 * handler below. On what 0 the handler parses the data with Gson and fills the fields from the
 * first record. On what 1 and 2 it shows toasts, and every handled case dismisses the progress
 * dialog opened when the request starts.
 */
package com.miriria.zhqz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miriria.base.BaseActivity;
import com.miriria.mode.AgencyResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class Agency_OwnerDetaile_1_Activity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_btn_L, title_btn_R, T_text;
	private TextView mTitle, mUnitName, mMatterName, mDepartment, pTime;
	private TextView mAgencyName, mLinkman, mLinkmanMoblie, mLinkman2,
			mLinkmanMoblie2;
	private TextView mOfferAmount, mPromiseTime;
	private ProgressDialogBar progressBar;
	private ArrayList<Map<String, String>> mList;
	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agencyownerdetaile_1);
		setTranslucentStatus();
		// Created before initView because initView may start the request, and starting the request
		// shows this dialog.
		progressBar = ProgressDialogBar.createDialog(this);
		initView();
	}

	public void initView() {
		title_btn_L = (TextView) findViewById(R.id.agency_detaile_1_back);
		title_btn_R = (TextView) findViewById(R.id.agency_detaile_1_state);
		T_text = (TextView) findViewById(R.id.agency_detaile_1_title);
		T_text.setText("竞价详情");
		// Displays the "state" extra as plain text; with no listener on it, only the back button
		// reaches onClick.
		title_btn_R.setText(getIntent().getStringExtra("state"));

		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.agency_detaile_1_agencytitle);
		mUnitName = (TextView) findViewById(R.id.agency_detaile_1_unitname);
		mMatterName = (TextView) findViewById(R.id.agency_detaile_1_matter_name);
		mDepartment = (TextView) findViewById(R.id.agency_detaile_dept_name);
		pTime = (TextView) findViewById(R.id.agency_detaile_1_project_time);
		mAgencyName = (TextView) findViewById(R.id.agency_detaile_1_agency_name);
		mLinkman = (TextView) findViewById(R.id.agency_detaile_1_unit_linkman);
		mLinkmanMoblie = (TextView) findViewById(R.id.agency_detaile_1_linkman_moblie);
		mLinkman2 = (TextView) findViewById(R.id.agency_detaile_1_unit_linkman2);
		mLinkmanMoblie2 = (TextView) findViewById(R.id.agency_detaile_1_linkman_moblie2);
		mOfferAmount = (TextView) findViewById(R.id.agency_detaile_1_offer_amount);
		mPromiseTime = (TextView) findViewById(R.id.agency_detaile_1_promise_time);

		// When no network is reported, no request is made and no progress dialog appears.
		if (hasNetWork()) {
			postGetData(HttpUrl.BaseUrl + "getBiddByUnid", 0);
		} else {
			myToast("网络未连接");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agency_detaile_1_back:
			finish();
			break;
		}
	}

	private void postGetData(String url, int type) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		Date date = new Date();
		long time = date.getTime();

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("unid", getIntent()
				.getStringExtra("unid")));
		nameValuePair.add(new BasicNameValuePair("version", MyApplication
				.getInstance().getAppVersionName(this)));
		// The timestamp is the current time in milliseconds written as a decimal string.
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(time)));
		// The handler casts msg.obj to AgencyResponse, so the object passed here fixes the type it
		// receives.
		postTask.startAsyncTask(0, nameValuePair, new AgencyResponse());
	}

	/**
	 * Built on the main thread during construction, so messages are handled on the main looper
	 * where views may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AgencyResponse res = (AgencyResponse) msg.obj;
			switch (msg.what) {
			case 0:
				setProgressBar(false);
				if (res.data != null) {
					// Gson parses to Object, turning a JSON array of objects into an ArrayList of
					// maps, which the unchecked cast assumes.
					mList = (ArrayList<Map<String, String>>) gson.fromJson(
							res.data, Object.class);
				}
				// When data is null, mList keeps its earlier value, which is null until a response
				// fills it; with no record the fields keep what the layout defines.
				if (mList != null && mList.size() > 0) {
					showText(mList);
				}
				break;
			case 1:
				setProgressBar(false);
				myToast(res.message);
				break;
			case 2:
				setProgressBar(false);
				myToast("网络异常，请检查网络");
				break;
			}

		}

	};

	/**
	 * Fills every field from the first record only; later records are not shown.
	 */
	public void showText(ArrayList<Map<String, String>> data) {
		mTitle.setText(data.get(0).get("title"));
		mUnitName.setText(data.get(0).get("unit_name"));
		mMatterName.setText(data.get(0).get("matter_name"));
		mDepartment.setText(data.get(0).get("dept_name"));
		// Value and unit are joined with no separator, so project_time "3" with type "X" shows
		// "3X", and a missing key becomes the text "null" through string concatenation.
		pTime.setText(data.get(0).get("project_time")
				+ data.get(0).get("project_time_type"));
		mAgencyName.setText(data.get(0).get("agency_name"));
		mLinkman.setText(data.get(0).get("unit_linkman"));
		mLinkmanMoblie.setText(data.get(0).get("unit_linkman_moblie"));
		mLinkman2.setText(data.get(0).get("unit_linkman2"));
		mLinkmanMoblie2.setText(data.get(0).get("unit_linkman_moblie2"));
		mOfferAmount.setText(data.get(0).get("offer_amount"));
		// Built the same way as the project time, so "5" and "X" give "5X".
		mPromiseTime.setText(data.get(0).get("promise_time")
				+ data.get(0).get("promise_time_type"));
	}

	/**
	 * Skips both show and dismiss when the dialog is null.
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

	private void myToast(String msg) {
		// 默认显示时间
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
