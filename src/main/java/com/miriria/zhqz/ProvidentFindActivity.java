/*
 * Collects a name, ID card number and phone number to start a password reset, and enables the
 * submit button only while all three pass length checks. Submitting posts the fields through
 * RequestAsyncTask. The handler opens the code-entry screen on message code 0 with the three
 * values as extras, or shows a toast for codes 1 and 2. The button starts disabled in onCreate,
 * which must run after initView has found it, and the shared TextWatcher then keeps its state in
 * step with every edit.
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
import android.view.View.OnClickListener;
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

public class ProvidentFindActivity extends BaseActivity implements
		OnClickListener {
	private EditText mName;
	private EditText mIdCard;
	private EditText mTel;
	private ProgressDialogBar progressBar;
	private Button bt_getCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provident_find);
		setTranslucentStatus();
		initView();
		setNextButtonUnClickAble();
		initEnter();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("找回密码");
		Button title_btn_L = (Button) findViewById(R.id.title_btn_left);
		findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		progressBar = ProgressDialogBar.createDialog(this);
		mName = (EditText) findViewById(R.id.et_pf_name);
		mIdCard = (EditText) findViewById(R.id.et_pfid);
		mTel = (EditText) findViewById(R.id.et_pftel);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.bt_getCode:
			postGetProvidentData(HttpUrl.BaseUrl + "user/prf/resetPrfPassword", 0);
			break;
		}
	}

	/**
	 * One watcher is shared by all three fields and rechecks all of them on any edit. Values are
	 * trimmed first: a name of only spaces fails, the phone must be exactly 11 characters, and the
	 * ID card must be 15 or 18, so a 17-character ID card keeps the button disabled.
	 */
	private void initEnter() {
		TextWatcher tw = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(mName.getText().toString().trim())
						&& mTel.getText().toString().trim().length() == 11
						&& (mIdCard.getText().toString().trim().length() == 18 
						|| mIdCard.getText().toString().trim().length() == 15)) {
					setNextButtonClickAble();
				} else {
					setNextButtonUnClickAble();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		};
		mName.addTextChangedListener(tw);
		mIdCard.addTextChangedListener(tw);
		mTel.addTextChangedListener(tw);
	}

	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if (visiable) {
				progressBar.show();
			} else {
				progressBar.dismiss();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast runs before the switch; only code 1 reads the server message from it.
			BaseResponse response = (BaseResponse) msg.obj;
			switch (msg.what) {
			case 0:
				setProgressBar(false);
				// The extras carry the field text as typed, while the request sent trimmed ID card
				// and phone values.
				Intent intent = new Intent(ProvidentFindActivity.this,
						ProvidentFindGetCodeActivity.class);
				intent.putExtra("name", mName.getText().toString());
				intent.putExtra("tel", mTel.getText().toString());
				intent.putExtra("idcard", mIdCard.getText().toString());
				startActivity(intent);

				break;
			case 1:
				setProgressBar(false);
				Toast.makeText(ProvidentFindActivity.this, response.message,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				setProgressBar(false);
				Toast.makeText(ProvidentFindActivity.this, "网络异常，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * The disabled state pairs a background with setEnabled(false), so bt_getCode cannot start a
	 * request until the watcher enables it again.
	 */
	private void setNextButtonUnClickAble() {
		bt_getCode.setBackgroundResource(R.drawable.denglu_btn);
		bt_getCode.setEnabled(false);
	}

	private void setNextButtonClickAble() {
		bt_getCode.setBackgroundResource(R.drawable.denglu_btn2);
		bt_getCode.setEnabled(true);
	}

	/**
	 * 提交找回公积金密码的请求
	 * 
	 * @param url
	 * @param type
	 */
	private void postGetProvidentData(String url, int type) {
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		Date date = new Date();
		long time = date.getTime();
		SettingPreferences spf = new SettingPreferences(this);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		try {
			nameValuePair.add(new BasicNameValuePair("token", spf.getTOKEN()));
			// Only the name is URL-encoded, as UTF-8, which Java always supports. If encoding did
			// throw, the pairs after it in this block would be skipped, but the request would
			// still be sent.
			nameValuePair.add(new BasicNameValuePair("name", URLEncoder.encode(
					mName.getText().toString(), "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("idCard", mIdCard
					.getText().toString().trim()));
			nameValuePair.add(new BasicNameValuePair("phone", mTel.getText()
					.toString().trim()));
			nameValuePair.add(new BasicNameValuePair("timeStamp", String
					.valueOf(time)));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The task is always started with 0. The progress dialog stays up until the handler gets
		// code 0, 1 or 2, each of which hides it.
		postTask.startAsyncTask(0, nameValuePair, new BaseResponse());
		setProgressBar(true);
	}
}
