/*
 * Binds a fund account from an id card and a fund password, enabling the query button only for a
 * 15- or 18-character id and a 6 to 20 character password. When the user is logged in, a query
 * posts the token, trimmed id, password and a timestamp through RequestAsyncTask to handler. On
 * success, handler stores a fund number in SettingPreferences, opens ProvidentDentActivity and
 * finishes this screen. The id-card field can also be prefilled from the register screen's result
 * or from a re-delivered Intent. The right title button opens registration, and the find-password
 * link opens ProvidentFindActivity.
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
import com.miriria.listview.ProvidentDentActivity;
import com.miriria.mode.BaseResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.widget.ProgressDialogBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class ProvidentFundActivity extends BaseActivity implements View.OnClickListener {

	private Button provident_query_bth;
	private ProgressDialogBar progressBar;
	/** 获取token */
	private SettingPreferences sf;
	private EditText mIdCard;
	private EditText mPrfpwd;
	/** 跳转标识符 */
	private final static int REGISTERCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provident_fund);
		setTranslucentStatus();
		sf = new SettingPreferences(this);
		initView();
		IdCardEnter();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("公积金绑定");
		Button title_btn_L = (Button) findViewById(R.id.title_btn_left);
		findViewById(R.id.title_btn_right).setOnClickListener(this);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		provident_query_bth = (Button) findViewById(R.id.provident_query_bth);
		provident_query_bth.setOnClickListener(this);

		progressBar = ProgressDialogBar.createDialog(this);
		mIdCard = (EditText) findViewById(R.id.et_idcard);
		mPrfpwd = (EditText) findViewById(R.id.et_prfPwd);
		findViewById(R.id.provident_findpassword).setOnClickListener(this);
		// The button starts disabled until the watcher sees valid input; setText from
		// onActivityResult or onNewIntent also fires the watcher, so prefilled values re-run the
		// check.
		setNextButtonUnClickAble();
	}

	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if (visiable)
				progressBar.show();
			else
				progressBar.dismiss();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_btn_left:
			this.finish();
			break;
		case R.id.title_btn_right:
			startActivityForResult(new Intent(ProvidentFundActivity.this, ProvidentFundRegisterActivity.class), REGISTERCODE);
			break;
		case R.id.provident_query_bth:
			SettingPreferences spf = new SettingPreferences(this);
			// When not logged in, the click does nothing and shows no message.
			if (spf.checkIsLogin())
				postGetProvidentData(HttpUrl.BaseUrl + "user/prf/prfAccountLogin");
			break;
		case R.id.provident_findpassword:
			startActivity(new Intent(this, ProvidentFindActivity.class));
			break;
		}
	}

	private void setNextButtonUnClickAble() {
		provident_query_bth.setBackgroundResource(R.drawable.denglu_btn);
		provident_query_bth.setEnabled(false);
	}

	private void setNextButtonClickAble() {
		provident_query_bth.setBackgroundResource(R.drawable.denglu_btn2);
		provident_query_bth.setEnabled(true);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored Intent makes later getIntent calls, including the IsPersonActivity
		// lookup in handler, see the new extras.
		setIntent(intent);
		String idcard = getIntent().getStringExtra("idcard");
		mIdCard.setText(idcard);
	}

	/**
	 * 身份证号长度为15或18位，公积金密码6-20位时按钮可用，否则不可用
	 */
	private void IdCardEnter() {
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// For example, an 18-character id with "123456" enables the button, while a
				// 17-character id disables it whatever the password is.
				if (mPrfpwd.getText().toString().length() >= 6 && mPrfpwd.getText().toString().length() <= 20 && (mIdCard.getText().toString().length() == 18 || mIdCard.getText().toString().length() == 15)) {
					setNextButtonClickAble();
				} else {
					setNextButtonUnClickAble();
				}
			}
		};
		mIdCard.addTextChangedListener(tw);
		mPrfpwd.addTextChangedListener(tw);
	}

	/**
	 * Same result codes as the request task reports: 0 success, 1 a server message, 2 a network
	 * failure. Each branch dismisses the progress dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseResponse response = (BaseResponse) msg.obj;
			switch (msg.what) {
			case 0:
				/**
				 * 点击查询按钮，跳转到公积金缴纳详情
				 */
				setProgressBar(false);
				SettingPreferences spf = new SettingPreferences(ProvidentFundActivity.this);
				// Defaults to false when the current Intent has no such extra, and is forwarded
				// unchanged to the detail screen.
				boolean IsPersonActivity = getIntent().getBooleanExtra("IsPersonActivity", false);
				spf.setPrfNo("prfNo");
				Intent intent = new Intent(ProvidentFundActivity.this, ProvidentDentActivity.class);
				intent.putExtra("IsPersonActivity", IsPersonActivity);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				// Finishing removes the binding screen, so going back from the detail screen skips
				// it.
				ProvidentFundActivity.this.finish();

				break;
			case 1:
				setProgressBar(false);

				Toast.makeText(ProvidentFundActivity.this, response.message, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				setProgressBar(false);

				Toast.makeText(ProvidentFundActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

	/**
	 * 绑定公积金，网络请求
	 * 
	 * @param url
	 */
	private void postGetProvidentData(String url) {
		RequestAsyncTask postTask = new RequestAsyncTask(ProvidentFundActivity.this, handler, url);
		Date date = new Date();
		final long time = date.getTime();
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("token", sf.getTOKEN()));
		// The sent values are trimmed, while the watcher counts untrimmed length, so surrounding
		// spaces count toward the 6 to 20 limit but are not sent.
		nameValuePair.add(new BasicNameValuePair("idcard", mIdCard.getText().toString().trim()));
		nameValuePair.add(new BasicNameValuePair("prfPwd", mPrfpwd.getText().toString().trim()));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(0, nameValuePair, new BaseResponse());
		setProgressBar(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// data is null when the register screen closes without setting a result, and then the
		// field is left unchanged.
		if (requestCode == REGISTERCODE && data != null) {
			String idCard = data.getStringExtra("mIdCard");
			mIdCard.setText(idCard);
		}

	}
}
