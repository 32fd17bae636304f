/*
 * Collects a name, ID number, password and phone number for a provident fund account, posts them
 * to request a verification code, then opens a popup where the code is entered and the same fields
 * plus the code are posted again to register. One text watcher gates the first button;
 * postGetProvidentData builds every request and hands it to RequestAsyncTask, whose outcome
 * returns through handler with msg.what giving the result and msg.arg1 naming the request. The
 * popup and the countdown timer share mCode, so the timer may only run once showDialog has
 * inflated the popup. A successful registration returns the ID number to the calling screen.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.Validator;
import com.miriria.widget.DanPopupWindow;
import com.miriria.widget.ProgressDialogBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class ProvidentFundRegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request tags passed to the async task and read back from msg.arg1; both go to the same URL
	 * and differ only in whether idcode is attached.
	 */
	private static final int GETCODE = 0, REGISTER = 1; // 网络
	/**
	 * Result code given to setResult on successful registration, together with the trimmed ID
	 * number under the extra key mIdCard.
	 */
	private static final int REGISTERCODE = 1; // 注册激活状态码

	private EditText mName, mIdCard, mPrfpwd, mTel; // 注册信息
	/**
	 * Null until showDialog first runs; only the popup's own buttons and the REGISTER request read
	 * it.
	 */
	private EditText mGetCode; // 弹出框验证码
	private DanPopupWindow mMenu;
	private Button mCode;
	private CheckBox pwdCheckBox; // 密码选择框
	private ProgressDialogBar progressBar;
	private TimeCount time; // 验证码倒计时
	private SettingPreferences spf;
	private Button bt_getCode;

	/**
	 * Runs on the main thread: what 0 is handled per request tag, what 1 shows the server's
	 * message and what 2 reports a network failure; every branch hides the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cast before the switch, but only the what == 1 branch reads it.
			BaseResponse response = (BaseResponse) msg.obj;
			switch (msg.what) {
			case 0:
				switch (msg.arg1) {
				case GETCODE:
					setProgressBar(false);
					// The code-entry popup opens only from here, so a code must have been sent
					// before registration can be submitted.
					showDialog();
					Toast.makeText(ProvidentFundRegisterActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
					break;
				case REGISTER:
					setProgressBar(false);
					
					Intent intent=new Intent();
					intent.putExtra("mIdCard", mIdCard.getText().toString().trim());
					setResult(REGISTERCODE,intent);
					finish();
					break;
				}
				break;
			case 1:
				setProgressBar(false);
				Toast.makeText(ProvidentFundRegisterActivity.this, response.message, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				setProgressBar(false);
				Toast.makeText(ProvidentFundRegisterActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provident_fund_register);
		setTranslucentStatus();
		spf = new SettingPreferences(this);
		// 60 000 ms counted in 1 000 ms ticks, so the popup button counts down in whole seconds
		// from about 60 until onFinish re-enables it.
		time = new TimeCount(1 * 60 * 1000, 1000);
		initView();
		// Must run after initView, because the watcher reads the EditText fields assigned there.
		initEnter();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("公积金注册");
		Button title_btn_L = (Button) findViewById(R.id.title_btn_left);
		findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		bt_getCode=(Button)findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
		progressBar = ProgressDialogBar.createDialog(this);
		mName = (EditText) findViewById(R.id.et_pf_name);
		mIdCard = (EditText) findViewById(R.id.et_pfid);
		mPrfpwd = (EditText) findViewById(R.id.et_pf_pwd);
		mTel = (EditText) findViewById(R.id.et_pftel);
		pwdCheckBox = (CheckBox) findViewById(R.id.provident_visibility_btn);
		// The show-password checkbox is visible only while the password field has focus.
		mPrfpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwdCheckBox.setVisibility(View.VISIBLE);
				} else {
					pwdCheckBox.setVisibility(View.GONE);
				}
			}
		});
		pwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { // 选中是密码可见
					mPrfpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mPrfpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Changing the transformation method can move the caret, so it is put back at the
				// end of the text.
				mPrfpwd.setSelection(mPrfpwd.getText().toString().length());
			}
		});
		// The get-code button starts disabled until the watcher sees valid input.
		setNextButtonUnClickAble();
	}

	private void initEnter() {
		TextWatcher tw = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				if (mPrfpwd.getText().toString().length() >= 6 && mPrfpwd.getText().toString().length() <= 20
						&& !TextUtils.isEmpty(mName.getText().toString().trim())
						&& mTel.getText().toString().trim().length() == 11
						&& (mIdCard.getText().toString().trim().length() == 18
								|| mIdCard.getText().toString().trim().length() == 15)) {
					setNextButtonClickAble();
				} else {
					setNextButtonUnClickAble();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		mName.addTextChangedListener(tw);
		mIdCard.addTextChangedListener(tw);
		mPrfpwd.addTextChangedListener(tw);
		mTel.addTextChangedListener(tw);
	}

	private void setNextButtonUnClickAble() {
		bt_getCode.setBackgroundResource(R.drawable.denglu_btn);
		bt_getCode.setEnabled(false);
	}

	private void setNextButtonClickAble() {
		bt_getCode.setBackgroundResource(R.drawable.denglu_btn2);
		bt_getCode.setEnabled(true);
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
	 * Builds the popup only on the first call, and the countdown starts only then; later calls
	 * show the same popup with whatever state the button and timer already have.
	 */
	private void showDialog() {
		if (mMenu == null) {
			final View layout = getLayoutInflater().inflate(R.layout.dialog_getcode, null);
			mMenu = new DanPopupWindow(layout);
			mGetCode = (EditText) layout.findViewById(R.id.et_getcode);
			mCode = (Button) layout.findViewById(R.id.provident_getAuthCode_btn);

			mGetCode.setInputType(InputType.TYPE_CLASS_NUMBER);
			mCode.setOnClickListener(this);
			mCode.setBackgroundResource(R.drawable.register_btn_yanzhengma_pre);
			time.start();
			layout.findViewById(R.id.exitBtn1).setOnClickListener(this);
			layout.findViewById(R.id.exitBtn0).setOnClickListener(this);
			mMenu.setClippingEnabled(false);
			mMenu.setOutsideTouchable(false);

		}
		// 显示窗口，ViewRoot是当前页的根视图，为整个窗口提供style或layoutParams
		mMenu.showAtLocation((View) findViewById(R.id.register_layout), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Submits REGISTER with the entered code, closes the popup and runs the timer's finish
		// handler so the resend button reads 重新获取 and is enabled again.
		case R.id.exitBtn1:				//获取验证码后的对话
			if (!TextUtils.isEmpty(mGetCode.getText().toString())) {
				postGetProvidentData(HttpUrl.BaseUrl + "user/prf/registerPrfAccount", REGISTER);
				mMenu.dismiss();
				time.onFinish();
			} else {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.exitBtn0:						//取消对话
			mMenu.dismiss();
			time.onFinish();
			break;
		case R.id.title_btn_left:					//返回
			finish();
			break;
		case R.id.bt_getCode:					//获取验证码
			postGetProvidentData(HttpUrl.BaseUrl + "user/prf/registerPrfAccount", GETCODE);
			break;
			
		// Resending from inside the popup posts GETCODE again and restarts the 60-second
		// countdown.
		case R.id.provident_getAuthCode_btn:					//第二种获取验证码方式
			postGetProvidentData(HttpUrl.BaseUrl + "user/prf/registerPrfAccount", GETCODE);
			mCode.setBackgroundResource(R.drawable.register_btn_yanzhengma_pre);
			time.start();
			break;
		}
	}

	/**
	 * The name is URL-encoded as UTF-8 before being added, and is left out if encoding throws. A
	 * password that fails Validator only shows a toast, so no request is sent and no progress
	 * dialog appears. The local time holds the current epoch milliseconds for timeStamp and hides
	 * the countdown field inside this method.
	 */
	private void postGetProvidentData(String url, int type) {
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url); 
		Date date = new Date();
		long time = date.getTime();

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("token", spf.getTOKEN()));
		try {
			nameValuePair.add(new BasicNameValuePair("name", URLEncoder.encode(mName.getText().toString().trim(),"UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("idCard", mIdCard.getText().toString().trim()));
		nameValuePair.add(new BasicNameValuePair("phone", mTel.getText().toString().trim()));
		if (!Validator.checkUserNamePassword(mPrfpwd.getText().toString())) {
			Toast.makeText(this, "密码：请输入6-20位的字母、数字", Toast.LENGTH_SHORT).show();
		} else {
			nameValuePair.add(new BasicNameValuePair("password", mPrfpwd.getText().toString().trim()));
			// GETCODE never touches mGetCode, which may still be null before the popup has been
			// built.
			if (type == REGISTER && !TextUtils.isEmpty(mGetCode.getText().toString())) {
				nameValuePair.add(new BasicNameValuePair("idcode", mGetCode.getText().toString().trim()));
			}
			nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
			postTask.startAsyncTask(type, nameValuePair, new BaseResponse());
			setProgressBar(true);
		}
	}

	/**
	 * Drives the resend button in the popup, so it depends on mCode already being set.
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
			// Integer division drops the remainder, so 42 500 ms left shows as 42秒.
			mCode.setText(millisUntilFinished / 1000 + "秒");

		}
	}

}
