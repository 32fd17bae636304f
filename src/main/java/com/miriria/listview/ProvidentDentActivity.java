/*
 * Shows a signed-in user's provident fund account and, if there is one, its loan record, and lets
 * the user unbind the account. Start-up fetches the basic account data first. Only when that reply
 * carries data does the handler fill the header and then request the loan record, so the two
 * requests always run in that order. All requests post the stored token and a millisecond
 * timestamp, and their replies arrive through two handlers. A 410 or 411 code on a data request,
 * or a successful unbind, sends the user back to the fund screen and closes this one.
 */
package com.miriria.listview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.PrividentYearInfo;
import com.miriria.mode.PrividentYearResponse;
import com.miriria.mode.ProvidentBaseResponse;
import com.miriria.mode.ProvidentResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.util.StepUtil;
import com.miriria.widget.DanPopupWindow;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.ProvidentExpenseActivity;
import com.miriria.zhqz.ProvidentFundActivity;
import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class ProvidentDentActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Unbind confirmation popup, inflated on first use in showExitPop and then reused.
	 */
	private DanPopupWindow mMenu;
	/**
	 * Loading dialog used by all three requests; it is null until initView creates it, which
	 * setProgressBar checks for.
	 */
	private ProgressDialogBar progressBar;
	/**
	 * Container of the loan record fields, shown only when the loan record reply has data.
	 */
	private LinearLayout creditrecord_layout;
	/**
	 * Supplies the token sent with every request; after a successful unbind its stored fund number
	 * is set to empty.
	 */
	private SettingPreferences sf;

	/**
	 * Receives replies to the two data requests: what 0 is a parsed reply, with arg1 read as the
	 * request type given to startAsyncTask; what 1 is a reply carrying a server message and code;
	 * what 2 is a network failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				switch (msg.arg1) {
				case 0:
					ProvidentResponse res=((ProvidentResponse) msg.obj);
					// The loan record is fetched only after the basic data has arrived; with no
					// data the chain stops here and the loan section keeps its layout state.
					if(res.data!=null){
						setHeadData(res.data);
							postGetProvidentData(
									HttpUrl.BaseUrl + "user/prf/findPrfCreditRecord", 1);
					}
					setProgressBar(false);
					break;
				case 1:
					PrividentYearResponse response = ((PrividentYearResponse) msg.obj);
					if (response.data != null) {
						creditrecord_layout.setVisibility(View.VISIBLE);
						setCreditRecord(response.data);
					} else {
						creditrecord_layout.setVisibility(View.GONE);
					}
					setProgressBar(false);
					break;
				}
				break;
			case 1:
				setProgressBar(false);
				BaseResponse res = (BaseResponse) msg.obj;
				Toast.makeText(ProvidentDentActivity.this, res.message, Toast.LENGTH_SHORT).show();
				// Codes 410 and 411 send the user to the fund screen and close this activity;
				// other codes only show the message.
				if(res.code==410||res.code==411){
					startActivity(new Intent(ProvidentDentActivity.this,
							ProvidentFundActivity.class));
					finish();
				}
				break;
			case 2:
				Toast.makeText(ProvidentDentActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				setProgressBar(false);
				break;
			}
		}

	};

	/**
	 * Receives the unbind reply with the same what codes as handler; msg.obj is cast to
	 * BaseResponse before the switch, though the network case does not use it.
	 */
	private Handler unbindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseResponse res = (BaseResponse) msg.obj;
			switch (msg.what) {
			case 0:
				setProgressBar(false);
				Toast.makeText(ProvidentDentActivity.this, res.message,
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(ProvidentDentActivity.this,
						ProvidentFundActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				// The stored fund number is emptied so the saved binding is dropped once the
				// server confirms the unbind.
				sf.setPrfNo("");
				finish();
				break;
			case 1:
				setProgressBar(false);
				Toast.makeText(ProvidentDentActivity.this, res.message,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				setProgressBar(false);
				Toast.makeText(ProvidentDentActivity.this, "网络异常，请检查网络",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provident_de);
		this.setTranslucentStatus();
		sf = new SettingPreferences(this);
		initView();
	}

	/**
	 * Wires the title buttons and the unbind button to onClick. It creates the loading dialog
	 * before the first request so setProgressBar can show it, then starts the basic data request
	 * as type 0.
	 */
	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("我的公积金");
		Button title_btn_L = ((Button) findViewById(R.id.title_btn_left));
		Button title_btn_R = ((Button) findViewById(R.id.title_btn_right));

		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_R.setBackgroundResource(R.drawable.nav_icon);
		progressBar = ProgressDialogBar.createDialog(this);
		findViewById(R.id.provident_bind_bth).setOnClickListener(this);
		title_btn_L.setOnClickListener(this);
		title_btn_R.setOnClickListener(this);
		creditrecord_layout = (LinearLayout) findViewById(R.id.creditrecord_layout);

		postGetProvidentData(
				HttpUrl.BaseUrl + "user/prf/findPrfbasicMessage", 0);

	}

	/* 给视图控件添加数据 */
	private void setHeadData(ProvidentBaseResponse info) {
		TextView tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		TextView tv_status = (TextView) findViewById(R.id.tv_status);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		TextView tv_company = (TextView) findViewById(R.id.tv_company);
		TextView tv_wagebase = (TextView) findViewById(R.id.tv_wagebase);
		TextView tv_unitpay = (TextView) findViewById(R.id.tv_unitpay);
		TextView tv_personpay = (TextView) findViewById(R.id.tv_personpay);

		// Money fields are parsed with Double.valueOf and formatted by StepUtil.formatDouble
		// behind a yen sign.
		tv_totalMoney.setText("¥"
				+ StepUtil.formatDouble(Double.valueOf(info.totalMoney)));
		tv_status.setText(info.status);
		tv_name.setText(info.name);
		// Only the last four ID characters are shown; for example, an ID ending in 1234 becomes
		// "**** **** ****1234", and an empty ID leaves the view's existing text.
		if (info.idcard.length() > 0) {
			tv_idcard
					.setText("**** **** ****"
							+ info.idcard.substring(
									info.idcard.length() - 4,
									info.idcard.length()));
		}
		tv_company.setText(info.unit);
		tv_wagebase.setText("¥"
				+ StepUtil.formatDouble(Double.valueOf(info.wagebase)));
		tv_unitpay.setText("¥"
				+ StepUtil.formatDouble(Double.valueOf(info.unitpay)));
		tv_personpay.setText("¥"
				+ StepUtil.formatDouble(Double.valueOf(info.personpay)));
	}

	/* 给视图控件添加数据 */
	private void setCreditRecord(PrividentYearInfo info) {
		TextView tv_contractNO = (TextView) findViewById(R.id.tv_contractNO);
		TextView tv_loanamount = (TextView) findViewById(R.id.tv_loanamount);
		TextView tv_loantime = (TextView) findViewById(R.id.tv_loantime);
		TextView tv_lbeginDate = (TextView) findViewById(R.id.tv_lbeginDate);
		TextView tv_repayMode = (TextView) findViewById(R.id.tv_repayMode);
		TextView tv_principal = (TextView) findViewById(R.id.tv_principal);
		TextView tv_interest = (TextView) findViewById(R.id.tv_interest);
		TextView tv_loanBalance = (TextView) findViewById(R.id.tv_loanBalance);

		tv_contractNO.setText(info.contractNO);
		tv_loanamount.setText("¥"
				+ StepUtil.formatDouble(Double.valueOf(info.loanamount)));
		// The cast drops any fraction, so 12.0 is shown as 12 and 12.9 also as 12.
		tv_loantime.setText(String.valueOf((int) info.loantime));
		tv_lbeginDate.setText(info.lbeginDate);
		tv_repayMode.setText(info.repayMode);
		tv_principal.setText("¥"
				+ StepUtil.formatDouble(Double.valueOf(info.principal)));
		tv_interest.setText("¥"
				+ StepUtil.formatDouble(Double.valueOf(info.interest)));
		tv_loanBalance.setText("¥"
				+ StepUtil.formatDouble(Double.valueOf(info.loanBalance)));
	}

	/**
	 * The popup and its click wiring are built only on the first call; later calls just show the
	 * same window centred over the unbind layout.
	 */
	private void showExitPop() {

		if (mMenu == null) {
			View layout = getLayoutInflater().inflate(
					R.layout.about_me_exitpop, null);
			mMenu = new DanPopupWindow(layout);
			TextView unbind_text = (TextView) layout.findViewById(R.id.messge);
			unbind_text.setText("确定解除绑定?");
			layout.findViewById(R.id.exitBtn1).setOnClickListener(this);
			layout.findViewById(R.id.exitBtn0).setOnClickListener(this);
			mMenu.setClippingEnabled(false); // 允许全屏
			mMenu.setOutsideTouchable(false); // 点击外部不让关闭
		}

		mMenu.showAtLocation((View) findViewById(R.id.unbind_layout), Gravity.CENTER,
				0, 0);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.exitBtn1:
			// Confirming starts the unbind request; its reply goes to unbindHandler, not handler.
			postGetUnbind(HttpUrl.BaseUrl + "user/prf/prfReleaseBound");
			break;
		case R.id.exitBtn0:
			mMenu.dismiss();
			break;
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			startActivity(new Intent(ProvidentDentActivity.this,
					ProvidentExpenseActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.provident_bind_bth:
			showExitPop();
			break;

		}
	}

	/**
	 * Posts the token and a timestamp as request type 0, with an empty BaseResponse as the object
	 * to fill, then shows the loading dialog.
	 */
	private void postGetUnbind(String url) {
		RequestAsyncTask postTask = new RequestAsyncTask(this, unbindHandler, url);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		nameValuePair.add(new BasicNameValuePair("token", sf.getTOKEN()));
		// Date.getTime gives milliseconds since the epoch.
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(time)));
		postTask.startAsyncTask(0, nameValuePair, new BaseResponse());
		setProgressBar(true);
	}

	/**
	 * Both types send the same token and timestamp and differ only in the reply object. Type 0
	 * asks for a ProvidentResponse, and any other value is sent as type 1 with a
	 * PrividentYearResponse, which is what handler's arg1 switch expects.
	 */
	private void postGetProvidentData(String url, int type) {
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);

		Date date = new Date();
		long time = date.getTime();
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		if (type == 0) {
			nameValuePair.add(new BasicNameValuePair("token", sf.getTOKEN()));
			nameValuePair.add(new BasicNameValuePair("timeStamp", String
					.valueOf(time)));
			postTask.startAsyncTask(type, nameValuePair,
					new ProvidentResponse());
			setProgressBar(true);
		} else {
			nameValuePair.add(new BasicNameValuePair("token", sf.getTOKEN()));
			nameValuePair.add(new BasicNameValuePair("timeStamp", String
					.valueOf(time)));
			postTask.startAsyncTask(1, nameValuePair,
					new PrividentYearResponse());
			setProgressBar(true);
		}

	}

	/**
	 * Does nothing if the dialog has not been created yet.
	 */
	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if (visiable)
				progressBar.show();
			else
				progressBar.dismiss();
		}
	}

}
