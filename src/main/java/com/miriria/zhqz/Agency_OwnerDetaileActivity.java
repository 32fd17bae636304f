/*
 * Loads and shows one bidding record identified by the "unid" intent extra. initView binds the
 * views and, when a network is reported, posts unid, app version and a timestamp to getBiddByUnid
 * through RequestAsyncTask, handing over the handler below. The handler turns what 0 into a Gson
 * parse and fills the fields from the first record, what 1 into a toast of the server message, and
 * what 2 into a network-error toast. Each of these cases dismisses the progress dialog that is
 * shown when the request starts.
 */
package com.miriria.zhqz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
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

public class Agency_OwnerDetaileActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_btn_L, title_btn_R, T_text;
	private LinearLayout ll1, ll2, ll3;
	private TextView mTitle, mBiddingName, mUnitName, mContacts, pTime;
	private TextView mTel, mCommissionMatters, mDepartment, mDay, mMonth,
			mContent;
	private ProgressDialogBar progressBar;
	private ArrayList<Map<String, String>> mList;
	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agencyownerdetaile);
		setTranslucentStatus();
		// The dialog must exist before initView, because initView may start the request, which
		// shows it.
		progressBar = ProgressDialogBar.createDialog(this);
		initView();
	}

	public void initView() {
		title_btn_L = (TextView) findViewById(R.id.agency_detaile_back);
		title_btn_R = (TextView) findViewById(R.id.agency_detaile_state);
		T_text = (TextView) findViewById(R.id.agency_detaile_title);
		T_text.setText("竞价详情");
		// The right title button only displays the "state" extra; it gets no click listener, so
		// onClick handles just the back button.
		title_btn_R.setText(getIntent().getStringExtra("state"));
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		ll1 = (LinearLayout) findViewById(R.id.agency_detaile_ll_1);
		ll2 = (LinearLayout) findViewById(R.id.agency_detaile_ll_2);
		ll3 = (LinearLayout) findViewById(R.id.agency_detaile_ll_3);
		mTitle = (TextView) findViewById(R.id.agency_detaile_title_1);
		mBiddingName = (TextView) findViewById(R.id.agency_detaile_biddingname);
		mUnitName = (TextView) findViewById(R.id.agency_detaile_unitname);
		mContacts = (TextView) findViewById(R.id.agency_detaile_contacts);
		mTel = (TextView) findViewById(R.id.agency_detaile_tel);
		mCommissionMatters = (TextView) findViewById(R.id.agency_detaile_Commission_matters);
		mDepartment = (TextView) findViewById(R.id.agency_detaile_department);
		pTime = (TextView) findViewById(R.id.agency_detaile_pTime);
		mMonth = (TextView) findViewById(R.id.agency_detaile_month);
		mDay = (TextView) findViewById(R.id.agency_detaile_day);
		mContent = (TextView) findViewById(R.id.agency_detaile_content);
		if (hasNetWork()) {
				postGetData(HttpUrl.BaseUrl + "getBiddByUnid", 0);
		} else {
			// Without a network nothing is requested and the progress dialog is never shown.
			this.myToast("网络未连接");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agency_detaile_back:
			finish();
			break;
		}
	}

	private void postGetData(String url, int type) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		Date date = new Date();
		// Milliseconds since the epoch, later sent as a decimal string, so 1000 becomes "1000".
		long time = date.getTime();

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("unid", getIntent()
				.getStringExtra("unid")));
		nameValuePair.add(new BasicNameValuePair("version", MyApplication
				.getInstance().getAppVersionName(this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(time)));
		// The handler casts msg.obj to AgencyResponse, so the response object handed in here must
		// be of that type.
		postTask.startAsyncTask(0, nameValuePair, new AgencyResponse());
	}

	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and handleMessage may update views.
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
					// Parsing to Object lets Gson build a JSON array as an ArrayList whose JSON
					// objects become maps, which the unchecked cast relies on.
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
	 * Reads only the first record and ignores any further ones; a key absent from the map yields
	 * null from get.
	 */
	public void showText(ArrayList<Map<String, String>> data) {
		ll1.setVisibility(View.VISIBLE);
		ll2.setVisibility(View.VISIBLE);
		ll3.setVisibility(View.VISIBLE);
		mTitle.setText(data.get(0).get("title"));
		mBiddingName.setText(data.get(0).get("proj_name"));
		mUnitName.setText(data.get(0).get("unit_name"));
		mContacts.setText(data.get(0).get("unit_man"));
		mTel.setText(data.get(0).get("unit_phone"));
		mCommissionMatters.setText(data.get(0).get("matter_name"));
		mDepartment.setText(data.get(0).get("dept_name"));
		// Wraps the type inside the label, so a project_time_type of "X" shows 工期要求（X）.
		pTime.setText("工期要求（" + data.get(0).get("project_time_type")
				+ "）");
		mMonth.setText(data.get(0).get("project_time"));
		// The day field reads the key "ublicity_time", spelled exactly as here.
		mDay.setText(data.get(0).get("ublicity_time"));

		mContent.setText(data.get(0).get("bidding_content"));
	}

	/**
	 * Does nothing when no dialog was created, so callers need not check for it.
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
