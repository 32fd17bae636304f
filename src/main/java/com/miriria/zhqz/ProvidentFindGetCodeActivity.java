/*
 * Second step of the password reset: it receives the name, phone and ID card from the previous
 * screen and lets the user request a verification code and then submit it. Both actions post to
 * the same endpoint through postGetProvidentData; a GETCODE request omits the code, while a
 * REGISTER request adds it. The handler moves on to the new-password screen only when a success
 * message has arg1 equal to REGISTER. A 60-second TimeCount starts as soon as the screen opens and
 * disables the resend button while it runs, so a resend is only possible after it finishes.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class ProvidentFindGetCodeActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request types passed to the task; the handler checks msg.arg1 against REGISTER.
	 */
	private static final int GETCODE = 0;
	private static final int REGISTER = 1;

	private EditText mGetCode;
	private Button bt_getCode;
	private Button mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provident_find_get_code);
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

		mGetCode = (EditText) findViewById(R.id.et_getcode);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
		mCode = (Button) this.findViewById(R.id.provident_getAuthCode_btn);
		mCode.setOnClickListener(this);
		// Numeric input only; the watcher below enables submit at exactly six characters.
		mGetCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		mTel = intent.getStringExtra("tel");
		mIdCard = intent.getStringExtra("idcard");
		// A countdown of 60 000 ms with 1 000 ms ticks starts right away, so the resend button
		// stays disabled until it ends.
		time = new TimeCount(60000, 1000);
		time.start();
	}

	private void initEnter() {
		TextWatcher tw = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The length is checked without trimming; five or seven characters leave the
				// submit button disabled.
				if (mGetCode.getText().toString().length() == 6) {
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
		mGetCode.addTextChangedListener(tw);
	}

	private void setNextButtonUnClickAble() {
		bt_getCode.setBackgroundResource(R.drawable.denglu_btn);
		bt_getCode.setEnabled(false);
	}

	private void setNextButtonClickAble() {
		bt_getCode.setBackgroundResource(R.drawable.denglu_btn2);
		bt_getCode.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;

		case R.id.bt_getCode:
			postGetProvidentData(HttpUrl.BaseUrl + "user/prf/resetPrfPassword",
					REGISTER);
			break;

		case R.id.provident_getAuthCode_btn:
			postGetProvidentData(HttpUrl.BaseUrl + "user/prf/resetPrfPassword",
					GETCODE);
			// Restarting the timer disables the button again on its first tick; clicks only reach
			// this case after onFinish has enabled the button.
			mCode.setBackgroundResource(R.drawable.register_btn_yanzhengma_pre);
			time.start();
			break;
		}
	}

	private String mName;// 姓名
	private String mTel;// 手机号
	private String mIdCard;// 身份证号

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast runs before the switch; only code 1 reads its message.
			BaseResponse response = (BaseResponse) msg.obj;
			switch (msg.what) {
			case 0:
				// A successful GETCODE request stays on this screen; only a successful REGISTER
				// submission moves on, carrying the entered code with the three identity values.
				if (msg.arg1 != REGISTER)
					break;
				Intent intent = new Intent(ProvidentFindGetCodeActivity.this,
						ProvidentFindGetPSWActivity.class);
				intent.putExtra("name", mName);
				intent.putExtra("tel", mTel);
				intent.putExtra("idcard", mIdCard);
				intent.putExtra("code", mGetCode.getText().toString());
				startActivity(intent);
				break;
			case 1:
				Toast.makeText(ProvidentFindGetCodeActivity.this,
						response.message, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ProvidentFindGetCodeActivity.this, "网络异常，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 获取验证码或提交验证码以找回公积金密码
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
		nameValuePair.add(new BasicNameValuePair("token", spf.getTOKEN()));
		try {
			// The name is URL-encoded as UTF-8, as on the first screen; an encoding failure here
			// would drop only the name pair.
			nameValuePair.add(new BasicNameValuePair("name", URLEncoder.encode(
					mName, "UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("idCard", mIdCard));
		nameValuePair.add(new BasicNameValuePair("phone", mTel));
		// The code is added only for REGISTER and only when the field is non-empty; GETCODE sends
		// the same fields without it.
		if (type == REGISTER
				&& !TextUtils.isEmpty(mGetCode.getText().toString())) {
			nameValuePair.add(new BasicNameValuePair("idcode", mGetCode
					.getText().toString().trim()));
		}
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(time)));
		postTask.startAsyncTask(type, nameValuePair, new BaseResponse());
	}

	/**
	 * Drives the resend button's label and enabled state through the activity's mCode field.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mCode.setText("重新获取");
			mCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mCode.setEnabled(false);
			// Integer division drops the fraction: with 42 700 ms left, the label shows 42.
			mCode.setText(millisUntilFinished / 1000 + "秒");

		}
	}

	/**
	 * Created in initView and restarted on each resend click; the same instance is reused each
	 * time.
	 */
	private TimeCount time;

}
