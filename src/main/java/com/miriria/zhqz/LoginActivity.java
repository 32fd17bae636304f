/*
 * Signs a user in with a mobile number and a numeric verification code sent by the server. The
 * get-code button posts the number through RequestAsyncTask with type 1, while login posts number
 * and code through the inner LoginAsyncTask with type 0. Both reply to one handler, which reads
 * msg.what as the outcome and msg.arg1 as the request type. A successful login saves the token,
 * then opens PersonActivity, opens HomeActivity or returns result 1, depending on the
 * IsHomeActivity and LOGOUT extras. A 60-second TimeCount locks the get-code button, and a text
 * watcher enables login only once both fields have the required lengths.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.LoginResponse;
import com.miriria.net.HttpRequest;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.JsonUtil;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button authCodeBtn ;
	private EditText userMobile ,etAuthCode;
	private Button loginButton;
	private ProgressDialogBar progressBar;

	/**
	 * Counts down 60 seconds in one-second ticks, started after a code is sent.
	 */
	private TimeCount time;
	private TextView  clearBtn ;
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	/**
	 * From the IsHomeActivity extra; when true, a successful login opens PersonActivity instead of
	 * returning a result.
	 */
	private boolean isHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		setTranslucentStatus();
		progressBar = ProgressDialogBar.createDialog(this);
		time = new TimeCount(60000, 1000);
		isHome = getIntent().getBooleanExtra("IsHomeActivity", false);
		
		initView();
		isCheckEnter();
	}
	public void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		
		T_text.setText("登录");
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		
		clearBtn = (TextView) findViewById(R.id.text_del_btn);
		userMobile = (EditText) findViewById(R.id.login_editUserMobile);
		etAuthCode = (EditText) findViewById(R.id.login_editPassWord);
		loginButton = (Button) findViewById(R.id.loginButton);
		
		authCodeBtn = (Button) findViewById(R.id.login_getAuthCode_btn);
		authCodeBtn.setText("获取验证码");
		authCodeBtn.setOnClickListener(this);
		
		etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		userMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.GONE);
				}
			}
			
		});
		loginButton.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		// Login starts disabled until the watcher from isCheckEnter sees both fields filled.
		setNextButtonUnClickAble();
	}
	private void setNextButtonUnClickAble() {
		loginButton.setBackgroundResource(R.drawable.denglu_btn);
		loginButton.setEnabled(false);
	}
	
	private void setNextButtonClickAble() {
		loginButton.setBackgroundResource(R.drawable.denglu_btn2);
		loginButton.setEnabled(true);
	}

	/**
	 * One watcher serves both fields, so an edit to either re-checks both lengths.
	 */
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
				// Enabled only with an 11-character number and a code of at least 4 characters;
				// e.g. 10 digits plus a 6-digit code keeps it disabled.
				if (etAuthCode.getText().toString().length() >= 4
						&& userMobile.getText().toString().length() == 11) {
					setNextButtonClickAble();
				} else {
					setNextButtonUnClickAble();
				}
			}
		};
		etAuthCode.addTextChangedListener(tw);
		userMobile.addTextChangedListener(tw);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			// With a LOGOUT extra of -1, HomeActivity is started before this screen finishes; the
			// back key in onKeyDown does the same.
			if(getIntent().getIntExtra("LOGOUT", 0)== -1){
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.text_del_btn:
			userMobile.setText("");
			break;
		case R.id.login_getAuthCode_btn:
			if (hasNetWork()) {
				// Only emptiness is checked before requesting a code; the 11-character rule
				// applies just to enabling login.
				if (TextUtils.isEmpty(userMobile.getText().toString()
						.trim())) {
					myToast("请输入手机号");
					return;
				}
				// 验证码http请求
				postRegiestData(HttpUrl.BaseUrl + "getCode", 1); 
			} else {
				myToast("网络未连接");
			}
			break;
		case R.id.loginButton:
			// 登录
			if (hasNetWork()) {
				login();
			} else {
				myToast("网络未连接");
			}
			break;
		default:
			break;
	}
	}
	
	/**
	 * Repeats the emptiness checks even though the button is only enabled when both fields have
	 * content.
	 */
	private void login() {
		String mobile = userMobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			myToast("请输入手机号");
			return;
		}
		String authCode = etAuthCode.getText().toString().trim();
		if (TextUtils.isEmpty(authCode)) {
			myToast("请输入验证码");
			return;
		}
		// http请求
		postRegiestData(HttpUrl.BaseUrl + "login", 0);
	}

	/**
	 * 发送登录或验证码请求
	 */
	private void postRegiestData(String url, final int type) {
		// Type 0 sends mobile, code and timestamp through LoginAsyncTask; any other type sends
		// mobile, type "0" and timestamp through RequestAsyncTask with request type 1.
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		Date date = new Date();
		// Milliseconds since the epoch, sent as timeStamp.
		long time = date.getTime();
		// 得到当前的时间戳
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		if (type == 0) {
			nameValuePair.add(new BasicNameValuePair("mobile", userMobile
					.getText().toString().trim()));
			nameValuePair.add(new BasicNameValuePair("code", etAuthCode
					.getText().toString().trim()));
			nameValuePair.add(new BasicNameValuePair("timeStamp", String
					.valueOf(time)));
			LoginResponse response = new LoginResponse();
			startLoginAsyncTask(0, nameValuePair, response, url);
		} else {
			nameValuePair.add(new BasicNameValuePair("mobile", userMobile
					.getText().toString().trim()));
			nameValuePair.add(new BasicNameValuePair("type", "0"));
			nameValuePair
					.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));

			BaseResponse response = new BaseResponse();
			postTask.startAsyncTask(1, nameValuePair, response);
		}
	}

	public void startLoginAsyncTask(int type, Object reqObj, Object parserObj,
			String url) {
		// Runs the login post on a background thread, with the pair list as the single execute
		// argument.
		new LoginAsyncTask(type, parserObj, url).execute(reqObj);
	}

	/**
	 *  异步请求内部类
	 */
	class LoginAsyncTask extends AsyncTask<Object, Void, Object> {

		/**
		 * An empty instance used only for its class, which tells JsonUtil what type to parse the
		 * reply into.
		 */
		private Object parser;
		private int type;
		private String url;
		LoginAsyncTask(int type, Object parser, String url) {
			this.parser = parser;
			this.type = type;
			this.url = url;
		}

		@Override
		protected Object doInBackground(Object... params) {
			List<NameValuePair> nameValuePair = (List<NameValuePair>) params[0];
			// The post and JSON parsing run off the main thread; only onPostExecute touches the
			// dialog and the handler.
			HttpClient httpsClient = MyApplication.getHttpsClient(LoginActivity.this);
			String resultStr = HttpRequest.httpForPostRequest(this.url,
					nameValuePair, httpsClient, false);
			Object o = null;
			if (resultStr != "") {
				// Falls back to BaseResponse when fromJson returns null for the requested type, so
				// a parsed error reply still reaches the handler.
				o = JsonUtil.fromJson(resultStr, this.parser.getClass());
				if (o == null) {
					o = JsonUtil.fromJson(resultStr, BaseResponse.class);
				}
			}
			return o;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (progressBar != null)
				progressBar.dismiss();
			if (result != null) {
				// Builds the message the handler expects: what 0 on success, 1 when isSuccess is
				// false, arg1 carrying the type; a null result becomes an empty message with what
				// 2.
				BaseResponse response = (BaseResponse) result;
				Message message = Message.obtain();
				message.what = 0;
				message.arg1 = this.type;
				if (!response.isSuccess()) {
					message.what = 1;
				}
				message.obj = result;
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(2);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 请求成功
				setProgressBar(false);
				switch (msg.arg1) {
				case 0:
					// The login reply carries the token under data; it is saved before the screen
					// is left.
					LoginResponse res = (LoginResponse) msg.obj;
					SettingPreferences pf = new SettingPreferences(LoginActivity.this);
					// Reports the sign-in to the analytics agent under the trimmed mobile number.
					MobclickAgent.onProfileSignIn(userMobile.getText().toString().trim());
					pf.setTOKEN(res.data.token);
					if(isHome){
						Intent intent = new Intent(LoginActivity.this, PersonActivity.class);
						LoginActivity.this.startActivity(intent);
					}else{
						if(getIntent().getIntExtra("LOGOUT", 0) == -1){
							Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
							LoginActivity.this.startActivity(intent);
						}else{
							// Returns result code 1 with an empty intent to the activity that
							// started this one for a result.
							Intent data = new Intent();
							setResult(1, data);
						}
					}
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					finish();
					break;
				case 1:
					// 获取验证码
					BaseResponse obj = (BaseResponse) msg.obj;
					setProgressBar(false);
					// Starts the 60-second lock; onTick then disables the button and shows the
					// seconds left.
					authCodeBtn.setBackgroundResource(R.drawable.denglu_yanzhengma_bg);
					time.start();
					myToast("验证码发送成功");
				default:
					break;
				}
				break;
			case 1:// 请求失败
				setProgressBar(false);
				BaseResponse bRes = (BaseResponse) msg.obj;
				switch (msg.arg1) {
				// A failed login shows the wrong-code toast only when a parsed reply is attached.
				case 0:
					if (bRes != null)
						myToast("验证码有误，请重新输入");
					break;
				case 1:
					if (bRes != null)
						myToast("请输入手机号");
					break;
				default:
					break;
				}
				break;
			case 2:
				// LoginAsyncTask sends this code as an empty message, so then obj is null and only
				// the dialog is dismissed.
				BaseResponse res = (BaseResponse) msg.obj;
				if (res != null) {
					myToast(res.message);
				} 
				setProgressBar(false);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 验证码时间
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button with a retry label and the normal background once the
			// countdown ends.
			authCodeBtn.setText("重新获取");
			authCodeBtn.setEnabled(true);
			authCodeBtn.setBackgroundResource(R.drawable.denglu_yanzhengma_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			authCodeBtn.setEnabled(false);
			// Whole seconds left by integer division, e.g. 59999 ms shows 59s.
			authCodeBtn.setText(millisUntilFinished / 1000 + "s");
			authCodeBtn.setBackgroundResource(R.drawable.denglu_yanzhengma_bg2);
		}
	}
	

	/** 等待层 */
    private void setProgressBar(Boolean visiable){
        if(progressBar != null){
            if(visiable){
                progressBar.show();
            }else{
                progressBar.dismiss();
            }
        }
    }
    
    /** Toast */
    private void myToast(String msg){
    	Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back key follows the same LOGOUT check as the title back button and consumes the event;
        // other keys go to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	if(getIntent().getIntExtra("LOGOUT", 0)== -1){
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			}
			finish();
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
}
