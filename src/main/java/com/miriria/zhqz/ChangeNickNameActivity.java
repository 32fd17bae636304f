/*
 * Lets the user edit a nickname or, when the launching intent's TYPE extra is nonzero, enter an
 * invitation code, and posts the value to the server. onCreate reads TYPE, builds the views and
 * attaches a length watcher that enables or disables the submit button. A submit click calls
 * postGetData, which sends the token, the encoded value and a timestamp through RequestAsyncTask.
 * Replies arrive at the handler, which finishes with result code -2 on success or shows a toast
 * otherwise. The type field picks the title, input type, endpoint and parameter name at each step.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.net.RequestAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class ChangeNickNameActivity extends BaseActivity implements
		OnClickListener {

	private Button title_btn_L, title_btn_R;
	private TextView T_text;
	private EditText nikeName;
	private Button changeNike_btn;
	private LinearLayout ll;

	/**
	 * 0 selects nickname mode and any other value selects invitation-code mode; it is set once in
	 * onCreate.
	 */
	private int type;
	SettingPreferences pf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changenike);
		setTranslucentStatus();
		pf = new SettingPreferences(this);
		// Read before initView, because initView branches on type.
		type = getIntent().getIntExtra("TYPE", 0);
		initView();
		// Must run after initView, since the watcher uses nikeName and changeNike_btn assigned
		// there.
		isCheckEnter();
	}

	public void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		title_btn_R.setVisibility(View.INVISIBLE);

		nikeName = (EditText) findViewById(R.id.changenikename);
		// Caps input at 12 characters, the same upper bound the watcher checks for nicknames.
		nikeName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		nikeName.setText(getIntent().getStringExtra("UNAME"));
		changeNike_btn = (Button) findViewById(R.id.changeNike_btn);
		changeNike_btn.setOnClickListener(this);
		if (type == 0) {
			T_text.setText("修改昵称");
		} else {
			T_text.setText("邀请码");
			nikeName.setHint("输入你的邀请码");
			nikeName.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		// The button starts disabled even when UNAME prefills the field, and only the watcher can
		// enable it after the first edit.
		this.setNextButtonUnClickAble();

		ll = (LinearLayout) findViewById(R.id.layout_nike);
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSoftInput();
			}
		});

		nikeName.setFocusableInTouchMode(true);
		nikeName.requestFocus();
		// The keyboard request runs once, 300 ms later, on the Timer's own thread rather than the
		// UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) nikeName
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nikeName, 0);
			}
		}, 300);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ll.getWindowToken(), 0);
	}

	private void isCheckEnter() {
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Nickname rule: 2 to 12 characters enable the button, so "a" disables it and "ab"
				// enables it.
				if (nikeName.getText().toString().length() >= 2
						&& nikeName.getText().toString().length() <= 12) {
					setNextButtonClickAble();
				} else {
					setNextButtonUnClickAble();
				}
				// In invitation mode this check overrides the one above: any length up to 6
				// enables, so an empty field enables and "1234567" disables.
				if (type == 1) {
					if (nikeName.getText().toString().length() >= 0
							&& nikeName.getText().toString().length() <= 6) {
						setNextButtonClickAble();
					} else {
						setNextButtonUnClickAble();
					}
				}
			}
		};
		nikeName.addTextChangedListener(tw);
	}

	private void setNextButtonUnClickAble() {
		changeNike_btn.setBackgroundResource(R.drawable.denglu_btn);
		changeNike_btn.setEnabled(false);
	}

	private void setNextButtonClickAble() {
		changeNike_btn.setBackgroundResource(R.drawable.denglu_btn2);
		changeNike_btn.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			hideSoftInput();
			finish();
			break;

		case R.id.changeNike_btn:
			if (type == 0) {
				// The same type value also goes to startAsyncTask as its first argument.
				postGetData(HttpUrl.BaseUrl + "user/changeUserMessage");
			} else {
				postGetData(HttpUrl.BaseUrl + "user/changeInvitationCode");
			}
			break;
		}
	}

	private void postGetData(String url) {

		RequestAsyncTask postTask = new RequestAsyncTask(
				ChangeNickNameActivity.this, handler, url);

		// Surrounding whitespace is trimmed before the value is validated or encoded.
		String nike = nikeName.getText().toString().trim();
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		try {
			nameValuePair.add(new BasicNameValuePair("token", pf.getTOKEN()));
			if (type == 0) {
				nameValuePair.add(new BasicNameValuePair("nickname", URLEncoder
						.encode(nike, "UTF-8")));
			} else {
				// An invitation code that is not purely ASCII letters and digits, including an
				// empty one, is sent as a single space instead of the typed text.
				if (nike == null || !isLetterDigit(nike))
					nameValuePair
							.add(new BasicNameValuePair("invitationCode", " "));
				else
					nameValuePair.add(new BasicNameValuePair("invitationCode",
							URLEncoder.encode(nike, "UTF-8")));
			}
			// Milliseconds since the epoch at send time.
			nameValuePair.add(new BasicNameValuePair("timeStamp", String
					.valueOf(new Date().getTime())));
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure the request is still sent, carrying only the parameters added
			// before the exception.
			e.printStackTrace();
		}
		postTask.startAsyncTask(type, nameValuePair, new BaseResponse());

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Cast for every message, but only case 1 reads it.
			BaseResponse res = (BaseResponse) msg.obj;
			switch (msg.what) {
			case 0:
				Intent i = new Intent();
				// Result code -2 with an empty intent reports success to the calling activity.
				setResult(-2, i);
				finish();
				break;
			case 1:
				Toast.makeText(ChangeNickNameActivity.this, res.message,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ChangeNickNameActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * True only for one or more ASCII letters or digits: "ab12" passes, while "ab-1" and "" fail.
	 */
	public static boolean isLetterDigit(String str) {
		String regex = "^[A-Za-z0-9]+$"; // 其中包含：大写字母，小写字母，数字
		return str.matches(regex);
	}
}
