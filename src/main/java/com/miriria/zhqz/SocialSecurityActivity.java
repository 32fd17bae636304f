/*
 * Binds a social security card to the logged-in user by posting an ID card number and a card
 * number to the server. One TextWatcher, attached to both input fields, turns the query button on
 * or off. A click on the button checks login and then calls postGetSocialData. That method
 * validates the ID number, builds the form parameters and starts a RequestAsyncTask. The task
 * reports back through the handler field. Result code 0 saves the card number and opens the detail
 * screen, code 1 shows the server message, and code 2 shows a network error.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.miriria.listview.SocialDetailActivity;
import com.miriria.mode.BaseResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.Validator;
import com.miriria.widget.ProgressDialogBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class SocialSecurityActivity extends BaseActivity implements
		View.OnClickListener {
	public static String SOCIAL_XINXI = "social_xinxi";
	private EditText mIdCard, mSocialIdCard;
	private Button social_query_bth;
	private ProgressDialogBar progressBar; // 显示进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_security);
		setTranslucentStatus();
		initView();
		IdCardEnter();
	}

	private void initView() {

		((TextView) findViewById(R.id.title_text)).setText("社保卡绑定");
		Button title_btn_L = (Button) findViewById(R.id.title_btn_left);
		Button title_btn_R = (Button) findViewById(R.id.title_btn_right);
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		social_query_bth = (Button) findViewById(R.id.social_query_bth);
		social_query_bth.setOnClickListener(this);
		// The dialog is created here so that setProgressBar can show it later; setProgressBar also
		// returns quietly if it is still null.
		progressBar = ProgressDialogBar.createDialog(this);
		mIdCard = (EditText) findViewById(R.id.et_social_card);
		mSocialIdCard = (EditText) findViewById(R.id.et_social_idcard);
		// The button starts disabled because both fields are empty, and only the text watcher can
		// enable it again.
		setNextButtonUnClickAble();

	}

	/**
	 * 设置进度条
	 * 
	 * @param visiable
	 */

	private void setProgressBar(Boolean visiable) {
		if (progressBar == null) {
			return;
		}
		if (visiable) {
			progressBar.show();
		} else {
			progressBar.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.social_query_bth:
			// When the user is not logged in, the click does nothing: no request is sent and no
			// message is shown.
			SettingPreferences sf = new SettingPreferences(this);
			boolean isLogin = sf.checkIsLogin();
			if (isLogin) {
				String getSocialUrl = HttpUrl.BaseUrl + "user/ssf/ssfAccountLogin";
				postGetSocialData(getSocialUrl);
			}
			break;
		default:
			break;
		}
	}

	private void setNextButtonUnClickAble() {
		social_query_bth.setBackgroundResource(R.drawable.denglu_btn);
		// A disabled button receives no clicks, so onClick can only reach the query case while the
		// watcher's input rule holds.
		social_query_bth.setEnabled(false);
	}

	private void setNextButtonClickAble() {
		social_query_bth.setBackgroundResource(R.drawable.denglu_btn2);
		social_query_bth.setEnabled(true);
	}

	// 监听输入框内容，控制查询按钮是否可点击
	private void IdCardEnter() {

		// The same watcher instance is added to both fields, so editing either one re-checks both.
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
				// The button is enabled only when the card number is non-empty and the untrimmed
				// ID text is exactly 15 or 18 characters long; for example, 17 characters keeps it
				// disabled.
				if (!TextUtils.isEmpty(mSocialIdCard.getText().toString())) {
					if (mIdCard.getText().toString().length() == 18
							|| mIdCard.getText().toString().length() == 15) {
						setNextButtonClickAble();
					} else {
						setNextButtonUnClickAble();
					}
				} else {
					setNextButtonUnClickAble();
				}
			}
		};
		mIdCard.addTextChangedListener(tw);
		mSocialIdCard.addTextChangedListener(tw);
	}

	/**
	 * 校验身份证号后提交社保卡绑定信息
	 */
	private void postGetSocialData(String url) {
		// The task is built before validation; if validation fails it is never started and the
		// progress dialog is never shown.
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler,
				url);
		Date date = new Date();
		long time = date.getTime();
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		SettingPreferences sf = new SettingPreferences(this);

		nameValuePair.add(new BasicNameValuePair("token", sf.getTOKEN()));
		try {
			// An invalid ID shows a toast and returns before any request is made; a ParseException
			// from the validator is only printed, and the request is still sent.
			boolean isIDCard = Validator.IDCardValidate(mIdCard.getText()
					.toString());
			if (!isIDCard) {
				Toast.makeText(this, "身份证信息有误", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("ssfNo", mSocialIdCard
				.getText().toString().trim()));
		nameValuePair.add(new BasicNameValuePair("idcard", mIdCard.getText()
				.toString().trim()));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(time)));
		// The request goes out with id 0, and the progress dialog is shown right after; the
		// handler dismisses it for every result code.
		postTask.startAsyncTask(0, nameValuePair, new BaseResponse());
		setProgressBar(true);
	}

	/**
	 * 接收服务器返回的数据
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			BaseResponse response = (BaseResponse) msg.obj;
			setProgressBar(false);

			switch (msg.what) {
			case 0:

				SettingPreferences st = new SettingPreferences(
						SocialSecurityActivity.this);
				// The trimmed card number saved here is the same value that was sent as ssfNo.
				st.setSsfNo(mSocialIdCard.getText().toString().trim());
				Intent intent = new Intent(SocialSecurityActivity.this,
						SocialDetailActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				// This activity finishes, so pressing back on the detail screen does not return to
				// the binding form.
				finish();
				break;
			case 1:
				Toast.makeText(SocialSecurityActivity.this, response.message,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(SocialSecurityActivity.this, "网络异常，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
