/*
 * Shows the project owner's company name, contact person, mobile number and fixed phone, fetched
 * from the server for the stored agent user id, and lets the user log out. initView wires up the
 * title bar and fields. If a network is present, postGetData then starts a RequestAsyncTask that
 * reports back through handler, which parses the JSON reply and passes it to showData. Logging out
 * goes through a confirmation popup that is built once and whose buttons share onClick with the
 * page. Confirming wipes the stored agent fields, opens AgentLoginActivity and broadcasts
 * "ExitActivity" so that screens listening for it close.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.AgencyResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.DanPopupWindow;
import com.miriria.widget.ProgressDialogBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class Agency_OwnerInformationActivity extends BaseActivity implements View.OnClickListener {

	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;

	private TextView companyName;
	private TextView contacts;
	private TextView mobilePhone;
	private TextView telephone;

	private Button agentloginoutButton;

	private DanPopupWindow mMenu;

	/**
	 * Result of the last successful fetch, a list of string-keyed maps; only its first element is
	 * displayed.
	 */
	private ArrayList<Map<String, String>> mList;

	/**
	 * Stored login state: supplies the agent user id sent with the request and is blanked on
	 * logout.
	 */
	private SettingPreferences pf;

	private ProgressDialogBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agency_ownerinfo);
		setTranslucentStatus();
		// The dialog is created before initView because initView may start a request, and the
		// request shows the dialog straight away.
		progressBar = ProgressDialogBar.createDialog(this);
		pf = new SettingPreferences(this);
		initView();
	}

	public void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		
		T_text.setText("项目业主");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		
		companyName = (TextView) findViewById(R.id.ownerinfo_companyName);
		contacts = (TextView) findViewById(R.id.ownerinfo_Contacts);
		mobilePhone = (TextView) findViewById(R.id.ownerinfo_phoneNumber);
		telephone = (TextView) findViewById(R.id.ownerinfo_Telephone);

		agentloginoutButton = (Button) findViewById(R.id.ownerinfo_loginout_Button);
		agentloginoutButton.setOnClickListener(this);

		// Without a network the fields keep their layout defaults and only a toast appears.
		if(this.hasNetWork()){
			postGetData(0);
		}else{
			myToast("网络未连接");
		}
	}

	/**
	 * Fills the four fields from the first map in data, so data must hold at least one element;
	 * get(0) on an empty list throws. A missing or empty value is shown as a dash, e.g. a null
	 * cellPhone displays "——".
	 */
	public void showData(ArrayList<Map<String, String>> data) {
		String name = data.get(0).get("unit_name");
		if (TextUtils.isEmpty(name)) {
			name = "——";
		}
		companyName.setText(name);
		String linkman = data.get(0).get("unit_linkman");
		if (TextUtils.isEmpty(linkman)) {
			linkman = "——";
		}
		contacts.setText(linkman);
		String mobile =data.get(0).get("cellPhone");
		if (TextUtils.isEmpty(mobile)) {
			mobile = "——";
		}
		mobilePhone.setText(mobile);
		String tel = data.get(0).get("fixed_telephone");
		if (TextUtils.isEmpty(tel)) {
			tel = "——";
		}
		telephone.setText(tel);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what selects the outcome: 0 carries data to parse, 1 a server message to show, 2
			// a network failure; each handled case hides the progress dialog first.
			AgencyResponse res = (AgencyResponse) msg.obj;
			switch (msg.what) {
			case 0:
				setProgressBar(false);
				if(res.data !=null){
					// Parsing into Object makes Gson build a list of maps from a JSON array, which
					// is why the result is cast to ArrayList.
					mList = (ArrayList) gson.fromJson(res.data, Object.class);
					showData(mList);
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
			default:
				break;
			}
		}

	};

	Gson gson = new Gson();

	/**
	 * Posts userId, the app version name and the current time in milliseconds to
	 * getProjectInfoByUserId. The task reports through handler, which was created on the main
	 * thread, so handleMessage can touch the views.
	 */
	private void postGetData(int type) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler,
				HttpUrl.BaseUrl + "getProjectInfoByUserId");
		Date date = new Date();
		long time = date.getTime();
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("userId", pf.getAgentUserId()));
		nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(0, nameValuePair, new AgencyResponse());
	}

	private void setProgressBar(Boolean visiable) {
		// Calls are ignored when no dialog exists.
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}
		}
	}

	// 自定义toast
	private void myToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// exitBtn0 and exitBtn1 live in the popup built by showExitPop, so mMenu is already set
		// whenever they fire.
		switch (v.getId()) {
		case R.id.exitBtn1:
			mMenu.dismiss();
			// Blanks every stored agent field with an empty string so no login state survives.
			pf.setIsAgentLogin("");
			pf.setCompanyType("");
			pf.setCompanyName("");
			pf.setContacts("");
			pf.setMobilePhone("");
			pf.setTelephone("");
			pf.setAgentUserId("");
			pf.setAgentUserName("");
			pf.setAgentUserPwd("");
			
			// The login screen is started before this one closes so that it becomes the visible
			// screen.
			Intent intent = new Intent();
			intent.setClass(this, AgentLoginActivity.class);
			startActivity(intent);
			myExit();
			finish();
			break;
		case R.id.exitBtn0:
			mMenu.dismiss();
			break;
		case R.id.ownerinfo_loginout_Button://退出
			showExitPop("确定注销?");
			break;
		case R.id.title_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void showExitPop(String message) {
		// The popup is inflated and wired only on the first call and reused afterwards; the
		// message text is set only then, so later calls show the first text.
		if (mMenu == null) {
			View layout = this.getLayoutInflater().inflate(R.layout.about_me_exitpop, null);

			mMenu = new DanPopupWindow(layout);

			TextView tv = (TextView) layout.findViewById(R.id.messge);
			tv.setText(message);

			TextView btn1 = (TextView) layout.findViewById(R.id.exitBtn1);
			TextView btn0 = (TextView) layout.findViewById(R.id.exitBtn0);
			btn1.setOnClickListener(this);
			btn0.setOnClickListener(this);

			mMenu.setClippingEnabled(false);
			mMenu.setOutsideTouchable(false);
		}
		mMenu.showAtLocation((View) findViewById(R.id.ownerinfo_layout), Gravity.CENTER, 0, 0);
	}

	/**
	 * 退出
	 */
	protected void myExit() {
		// Sends the "ExitActivity" broadcast, which Agency_OwnerListActivity finishes on, then
		// finishes this screen through the base class.
		Intent intent = new Intent();
		intent.setAction("ExitActivity");
		sendBroadcast(intent);
		super.finish();
	}

}
