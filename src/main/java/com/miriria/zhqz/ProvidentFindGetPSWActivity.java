/*
 * Lets the user set a new fund-account password, using the name, phone, id card and code passed in
 * the launching Intent. One TextWatcher enables the submit button only while both password fields
 * hold 6 to 20 characters. A click checks that the two entries match, then posts the token,
 * identity fields, both passwords and a timestamp through RequestAsyncTask, which reports back to
 * handler. The handler dismisses the progress dialog and branches on msg.what: 0 opens
 * ProvidentFundActivity with the id card, 1 shows the server message, and 2 shows a network error.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.widget.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * 公积金找回密码2
 */
public class ProvidentFindGetPSWActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled from the launching Intent in initView and null when an extra is missing; only the
	 * name is URL-encoded before it is sent.
	 */
	private String mName;
	private String mTel;
	private String mIdCard;
	private String mCode;
	private EditText mGetPSW1;
	private EditText mGetPSW2;
	private Button bt_getCode;
	private ProgressDialogBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provident_find_get_psw);
		setTranslucentStatus();
		initView();
		initEnter();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("找回密码");
		Button title_btn_L = (Button) findViewById(R.id.title_btn_left);
		findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		progressBar = ProgressDialogBar.createDialog(this);

		mGetPSW1 = (EditText) findViewById(R.id.et_findpsw1);
		mGetPSW2 = (EditText) findViewById(R.id.et_findpsw2);

		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
		Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		mTel = intent.getStringExtra("tel");
		mIdCard = intent.getStringExtra("idcard");
		mCode = intent.getStringExtra("code");
	}

	/**
	 * Runs on the main thread and reads the result code from msg.what; the cast of msg.obj happens
	 * before the switch, though case 2 ignores the response.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseResponse response = (BaseResponse) msg.obj;
			switch (msg.what) {
			case 0:
				Toast.makeText(ProvidentFindGetPSWActivity.this, response.message, Toast.LENGTH_SHORT).show();
				setProgressBar(false);
				// The id card travels back so ProvidentFundActivity's onNewIntent can prefill its
				// id-card field when it receives this Intent as an existing instance.
				Intent intent = new Intent(ProvidentFindGetPSWActivity.this, ProvidentFundActivity.class);
				intent.putExtra("idcard", mIdCard);
				startActivity(intent);
				break;
			case 1:
				setProgressBar(false);
				Toast.makeText(ProvidentFindGetPSWActivity.this, response.message, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				setProgressBar(false);
				Toast.makeText(ProvidentFindGetPSWActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void initEnter() {
		// Both fields share this watcher, so an edit to either rechecks both lengths; "abc12" (5)
		// with "abc123" disables the button, while two 6-character entries enable it. Whether they
		// match is checked only on submit.
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (mGetPSW1.getText().toString().length() >= 6 && mGetPSW1.getText().toString().length() <= 20
						&& mGetPSW2.getText().toString().length() >= 6 && mGetPSW2.getText().toString().length() <= 20) {
					setNextButtonClickAble();
				} else {
					setNextButtonUnClickAble();
				}
			}
		};
		mGetPSW1.addTextChangedListener(tw);
		mGetPSW2.addTextChangedListener(tw);
	}

	private void setNextButtonUnClickAble() {
		bt_getCode.setBackgroundResource(R.drawable.denglu_btn);
		bt_getCode.setEnabled(false);
	}

	private void setNextButtonClickAble() {
		bt_getCode.setBackgroundResource(R.drawable.denglu_btn2);
		bt_getCode.setEnabled(true);
	}

	/**
	 * Guards against a dialog that was not created, so callers may show or dismiss it without
	 * checks.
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

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.bt_getCode:
			// The second argument is not read by postGetProvidentData.
			postGetProvidentData(HttpUrl.BaseUrl + "user/prf/resetPrfPassword", 0);
			break;
		}
	}

	private void postGetProvidentData(String url, int type) {
		RequestAsyncTask postTask = new RequestAsyncTask(ProvidentFindGetPSWActivity.this, handler, url);
		Date date = new Date();
		final long time = date.getTime();
		SettingPreferences spf = new SettingPreferences(this);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("token", spf.getTOKEN()));
		// If UTF-8 encoding throws, the name pair is left out and the request still proceeds
		// without it.
		try {
			nameValuePair.add(new BasicNameValuePair("name", URLEncoder.encode(mName, "UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("idCard", mIdCard));
		nameValuePair.add(new BasicNameValuePair("phone", mTel));
		nameValuePair.add(new BasicNameValuePair("idcode", mCode));
		// When the entries differ, only a toast is shown: no request starts and the progress
		// dialog stays hidden.
		if (mGetPSW1.getText().toString().equals(mGetPSW2.getText().toString())) {
			nameValuePair.add(new BasicNameValuePair("recode", mGetPSW1.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("rrecode", mGetPSW2.getText().toString()));
			// The timestamp is milliseconds since the epoch, taken when this method was entered.
			nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
			postTask.startAsyncTask(0, nameValuePair, new BaseResponse());
			setProgressBar(true);

		} else {
			Toast.makeText(ProvidentFindGetPSWActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		}
	}
}
