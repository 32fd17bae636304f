/*
 * Collects a feedback message, an optional 11-character contact number and one of five category
 * labels, then posts them with the stored token and device details to the user/addUserFeedback
 * endpoint. initView wires every view, preselects the first category and pops up the keyboard
 * after a short delay. A TextWatcher trims the message to 140 characters and keeps the
 * remaining-count label current. Submitting validates the fields, disables the submit button and
 * starts a RequestAsyncTask. The task's Handler re-enables the button, shows a toast and closes
 * the screen on success.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;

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

/**
 * 意见反馈界面
 * 
 */

public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Supplies the token sent with each submission.
	 */
	SettingPreferences pf;
	private Button title_btn_L, title_btn_R;
	private TextView T_text; // title name
	private EditText editText, editTextMobile;

	private Button del_btn;
	private TextView textview1;
	private TextView type1, type2, type3, type4, type5;
	/**
	 * Text of the highlighted category label; initView sets it to the first label, so a submit
	 * only finds it empty if that label's text is empty.
	 */
	private String type = "";

	private CharSequence temp;
	/**
	 * content and mobile are filled by the submit click just before postGetData reads them, so
	 * they always match what passed validation.
	 */
	String content = "";
	String mobile = "";
	private int editStart;
	private int editEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTranslucentStatus();
		pf = new SettingPreferences(this);
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		title_btn_L = (Button) findViewById(R.id.feedback_btn_left);
		title_btn_R = (Button) findViewById(R.id.feedback_btn_right2);
		T_text = (TextView) findViewById(R.id.feedback_title);

		T_text.setText("意见反馈");
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_R.setText("提交");
		title_btn_R.setBackgroundResource(R.drawable.home_yijianfankui_btn_1);

		title_btn_L.setOnClickListener(this);
		title_btn_R.setOnClickListener(this);
		del_btn = (Button) findViewById(R.id.feedback_del_btn);
		del_btn.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.feedback_edittext);
		editTextMobile = (EditText) findViewById(R.id.feedback_mobile_email);
		// Prefills the contact field from the "MOBILE" intent extra passed by the caller.
		editTextMobile.setText(getIntent().getStringExtra("MOBILE"));
		textview1 = (TextView) findViewById(R.id.feedback_textview1);
		type1 = (TextView) findViewById(R.id.feedback_type1);
		type2 = (TextView) findViewById(R.id.feedback_type2);
		type3 = (TextView) findViewById(R.id.feedback_type3);
		type4 = (TextView) findViewById(R.id.feedback_type4);
		type5 = (TextView) findViewById(R.id.feedback_type5);
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		type3.setOnClickListener(this);
		type4.setOnClickListener(this);
		type5.setOnClickListener(this);

		// Tapping the page background closes the keyboard.
		findViewById(R.id.feedback_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hideSoftInput();
					}
				});

		editText.addTextChangedListener(mInputTextWatcher);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// 延迟弹出软键盘
		Timer timer = new Timer();
		// Runs once, 300 ms later, on the Timer's thread, and targets editText, which already has
		// focus from requestFocus above.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(

								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}

		}, 300);
		// Preselects the first category with the same styling the click handler uses, so a
		// category is chosen from the start.
		type1.setTextColor(getResources().getColor(R.color.color_white));
		type1.setBackgroundResource(R.drawable.home_yijianfankui_btn_2);
		type = type1.getText().toString();
	}

	/**
	 * 截取输入内容的前140个字
	 * 
	 * @param input
	 * @return
	 */

	private String getLimitSubstring(String input) {
		// Example: a 150-character input returns its first 140 characters, and a 90-character
		// input comes back unchanged.
		String tempString = input;
		int orignLen = input.length();
		if (orignLen > 140) {
			tempString = input.substring(0, 140);
		}
		return tempString;
	}

	/**
	 * onTextChanged stores the full new text, and afterTextChanged checks it against the 140 limit
	 * and refreshes the counter.
	 */
	private TextWatcher mInputTextWatcher = new TextWatcher() {

		private String tmp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tmp = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Pasting 150 characters truncates them to 140 with a toast; the counter shows 140
			// minus the trimmed length, so 100 characters plus trailing spaces reads 40.
			if (!TextUtils.isEmpty(tmp)) {
				String limitSubstr = getLimitSubstring(tmp);
				// 超出140字时截断输入内容;
				if (!TextUtils.isEmpty(limitSubstr)
						&& !limitSubstr.equals(tmp)) {
					myToast("反馈内容超出140个字");
					// setText fires this watcher again, but then tmp already equals the truncated
					// text, so the toast is not repeated and the recursion stops.
					editText.setText(limitSubstr);
					// Moves the cursor to the end of the truncated text, after the last character
					// kept.
					editText.setSelection(limitSubstr.length());
				}
			}
			// 更新字数统计文本框;
			textview1.setText("还可输入" + (140 - editText.getText().toString

			().trim().length()) + "字");
		}
	};

	/**
	 * 销毁软键盘
	 */
	private void hideSoftInput() {
		// Uses the root layout's window token, so the keyboard closes wherever the focus is.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.feedback_layout)
				.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.feedback_btn_left:
			hideSoftInput();
			finish();
			break;
		case R.id.feedback_btn_right2:
			// Checks run in order: message not empty, contact empty or exactly 11 characters,
			// category chosen. Only the first failure is reported.
			content = editText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				myToast("反馈内容不能为空");
			} else {
				mobile = editTextMobile.getText().toString().trim();
				// An empty contact passes; "1380000000" (10 characters) gets the phone-number
				// toast, and length is the only check made.
				if (!TextUtils.isEmpty(mobile) && mobile.length() != 11) {
					myToast("请输入正确的手机号码");
				} else if (TextUtils.isEmpty(type)) {
					myToast("请选择反馈类型");
				} else {
					// Blocks repeat submits while the request runs; every handler branch for what
					// 0, 1 and 2 makes the button clickable again.
					title_btn_R.setClickable(false);
					postGetData(HttpUrl.BaseUrl + "user/addUserFeedback");
				}
			}
			break;
		case R.id.feedback_del_btn:
			editTextMobile.setText("");
			break;
		case R.id.feedback_type1:
			// Each category case resets all five labels, then highlights the tapped one and stores
			// its text in type.
			setTextView();
			type1.setTextColor(getResources().getColor(R.color.color_white));
			type1.setBackgroundResource(R.drawable.home_yijianfankui_btn_2);
			type = type1.getText().toString();
			break;
		case R.id.feedback_type2:
			setTextView();
			type2.setTextColor(getResources().getColor(R.color.color_white));
			type2.setBackgroundResource(R.drawable.home_yijianfankui_btn_2);
			type = type2.getText().toString();
			break;
		case R.id.feedback_type3:
			setTextView();
			type3.setTextColor(getResources().getColor(R.color.color_white));
			type3.setBackgroundResource(R.drawable.home_yijianfankui_btn_2);
			type = type3.getText().toString();
			break;
		case R.id.feedback_type4:
			setTextView();
			type4.setTextColor(getResources().getColor(R.color.color_white));
			type4.setBackgroundResource(R.drawable.home_yijianfankui_btn_2);
			type = type4.getText().toString();
			break;
		case R.id.feedback_type5:
			setTextView();
			type5.setTextColor(getResources().getColor(R.color.color_white));
			type5.setBackgroundResource(R.drawable.home_yijianfankui_btn_2);
			type = type5.getText().toString();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts all five category labels back in the unselected style, so at most one stays
	 * highlighted.
	 */
	private void setTextView() {
		type1.setTextColor(getResources().getColor(R.color.color_6060));
		type2.setTextColor(getResources().getColor(R.color.color_6060));
		type3.setTextColor(getResources().getColor(R.color.color_6060));
		type4.setTextColor(getResources().getColor(R.color.color_6060));
		type5.setTextColor(getResources().getColor(R.color.color_6060));
		type1.setBackgroundResource(R.drawable.home_yijianfankui_btn_3);
		type2.setBackgroundResource(R.drawable.home_yijianfankui_btn_3);
		type3.setBackgroundResource(R.drawable.home_yijianfankui_btn_3);
		type4.setBackgroundResource(R.drawable.home_yijianfankui_btn_3);
		type5.setBackgroundResource(R.drawable.home_yijianfankui_btn_3);
	}

	/**
	 * Receives the request result: per its comments, what 0 is success, 1 a server-side failure
	 * whose message is shown, and 2 a network error.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast happens for every message, but the result is only read in the failure
			// branch.
			BaseResponse res = (BaseResponse) msg.obj;
			switch (msg.what) {
			case 0: // 反馈成功
				title_btn_R.setClickable(true);
				myToast("感谢您的反馈");
				finish();
				break;
			case 1: // 反馈失败
				title_btn_R.setClickable(true);
				Toast.makeText(FeedBackActivity.this, res.message,
						Toast.LENGTH_SHORT).show();
				break;
			case 2: // 服务器异常
				title_btn_R.setClickable(true);
				Toast.makeText(FeedBackActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private boolean isToast = true;

	/**
	 * 请求网络
	 * 
	 * @param url
	 */
	private void postGetData(String url) {
		// Builds the form fields and starts the request; results come back through handler.
		RequestAsyncTask postTask = new RequestAsyncTask(FeedBackActivity.this,
				handler, url);
		String appVersion = MyApplication.getInstance().getAppVersionName(
				FeedBackActivity.this);
		// For example, "Android" plus a release of "9" gives "Android9".
		String title = "Android" + android.os.Build.VERSION.RELEASE;
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		try {
			// title, content, mobileModel and type are URL-encoded as UTF-8, while token, mobile
			// and appVersion are sent as they are.
			nameValuePair.add(new BasicNameValuePair("token", pf.getTOKEN()));
			nameValuePair.add(new BasicNameValuePair("title", URLEncoder
					.encode(title, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("content", URLEncoder
					.encode(content, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("mobile", mobile));
			nameValuePair.add(new BasicNameValuePair("mobileModel", URLEncoder
					.encode(android.os.Build.MODEL, "UTF-8")));
			nameValuePair.add(new BasicNameValuePair("appVersion", appVersion));
			nameValuePair.add(new BasicNameValuePair("type", URLEncoder.encode(
					type, "UTF-8")));
			// Current time in milliseconds since the epoch.
			nameValuePair.add(new BasicNameValuePair("timeStamp", String
					.valueOf(new Date().getTime())));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postTask.startAsyncTask(0, nameValuePair, new BaseResponse());
	}

	/**
	 * Short toast tied to this activity.
	 */
	private void myToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
