/*
 * Agent login screen. The login button stays disabled until both fields contain text. A tap checks
 * the network, validates the trimmed input and posts the credentials to the agentLogin endpoint
 * through RequestAsyncTask. The handler reads msg.what: on 0 it stores the returned profile in
 * SettingPreferences and opens one of two list screens depending on the company type; on 1 it
 * shows the server's message; on 2 it shows a network error.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.AgentLoginResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class AgentLoginActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialogBar progressBar;
	private EditText agentName, agentPassword;
	private Button agentloginButton;
	private Button title_btn_L, title_btn_R;
	private TextView T_text;
	private String mAgentName, mAgentPwd;
	private SettingPreferences pf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agentlogin);
		setTranslucentStatus();
		progressBar = ProgressDialogBar.createDialog(this);
		pf = new SettingPreferences(this);
		initView();
		isCheckEnter();

	}

	public void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("涉批中介");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		agentName = (EditText) findViewById(R.id.agentlogin_username);
		agentPassword = (EditText) findViewById(R.id.agentlogin_password);
		agentloginButton = (Button) findViewById(R.id.agentlogin_Button);
		agentloginButton.setOnClickListener(this);
		// Disabled at start; the TextWatcher from isCheckEnter enables it once both fields hold
		// text.
		setNextButtonUnClickAble();
	}

	private void setNextButtonUnClickAble() {
		agentloginButton.setBackgroundResource(R.drawable.denglu_btn);
		agentloginButton.setEnabled(false);
	}

	private void setNextButtonClickAble() {
		agentloginButton.setBackgroundResource(R.drawable.denglu_btn2);
		agentloginButton.setEnabled(true);
	}

	private void isCheckEnter() {
		// One watcher is shared by both fields and checks both on every change. The length check
		// uses untrimmed text, so spaces alone enable the button, and agentLogin then rejects them
		// after trimming.
		TextWatcher tw = new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (agentName.getText().toString().length() > 0 && agentPassword.getText().toString().length() > 0) {
					setNextButtonClickAble();
				} else {
					setNextButtonUnClickAble();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		agentName.addTextChangedListener(tw);
		agentPassword.addTextChangedListener(tw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.agentlogin_Button:
			if (hasNetWork()) {
				agentLogin();
			} else {

				myToast("网络未连接");
			}
			break;
		}
	}

	private void agentLogin() {
		String uName = agentName.getText().toString().trim();
		if (TextUtils.isEmpty(uName)) {
			myToast("请输入用户名");
			return;
		}
		String pwd = agentPassword.getText().toString().trim();

		if (TextUtils.isEmpty(pwd)) {
			myToast("请输入密码");
			return;
		}
		postRegiestData(HttpUrl.BaseUrl + "agentLogin", 0);
	}

	private void postRegiestData(String url, int op) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(AgentLoginActivity.this, handler, url);
		Date date = new Date();
		long timeStamp = date.getTime();
		// Kept in fields so the handler can save the exact submitted name and password after a
		// successful login.
		mAgentName = agentName.getText().toString().trim();
		mAgentPwd = agentPassword.getText().toString().trim();
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		try {
			// Only the username is URL-encoded as UTF-8; the password is sent as typed after
			// trimming.
			nameValuePair.add(new BasicNameValuePair("username", URLEncoder.encode(mAgentName, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("password", mAgentPwd));
			nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(this)));
			nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(timeStamp)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postTask.startAsyncTask(0, nameValuePair, new AgentLoginResponse());
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cast before the switch because cases 0 and 1 both read the response.
			AgentLoginResponse res = (AgentLoginResponse) msg.obj;
			switch (msg.what) {
			case 0:
				setProgressBar(false);
				// The response message is stored as the agent-login flag, and the contact and
				// mobile values are cleared below.
				pf.setIsAgentLogin(res.message);
				pf.setCompanyType(res.data.CompanyType);
				pf.setCompanyName(res.data.CompanyName);
				pf.setContacts("");
				pf.setMobilePhone("");
				pf.setTelephone(res.data.telephoneNumber);
				// AgentListActivity sends this id as userId with each of its requests.
				pf.setAgentUserId(res.data.userId);
				pf.setAgentUserName(mAgentName);
				pf.setAgentUserPwd(mAgentPwd);
				Intent intent = new Intent();
				// The company type 企业法人 opens Agency_OwnerListActivity; any other type opens
				// AgentListActivity.
				if(res.data.CompanyType.equals("企业法人")){
					intent.setClass(AgentLoginActivity.this, Agency_OwnerListActivity.class);
				}else{
					intent.setClass(AgentLoginActivity.this, AgentListActivity.class);
				}
				startActivity(intent);
				// Finishing removes the login screen from the back stack; the slide transition is
				// applied afterwards.
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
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

	private void myToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
