/*
 * Shows the signed-in user's personal center. On creation and on each resume it posts the stored
 * token to the personal-center endpoint and fills the name, masked phone, invitation code,
 * fund-binding label and avatar from the reply. Clicks open editing, image-picking, fund-binding,
 * feedback and about screens, and logout goes through a confirmation popup. Every request reports
 * to the one Handler: msg.what separates success (0), failure (1) and network failure (2), and its
 * arg1 cases match the numbers passed as HttpPostGetData's fourth argument (0 data load, 1 logout,
 * 2 profile change).
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.imgselect.ImageSelectorActivity;
import com.miriria.listview.ProvidentDentActivity;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.ImagesList;
import com.miriria.mode.PersonalCenterResponse;
import com.miriria.view.CircleImageView;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.DanPopupWindow;
import com.miriria.widget.ProgressDialogBar;
import com.jalmebex.manager.DanUilManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class PersonActivity extends BaseActivity implements View.OnClickListener {
	private CircleImageView mUserHead;
	private DanPopupWindow mMenu;
	private TextView mUName, mMobile, mIsPFund, mAppVersion, mInvitationCode,
			mUpdata;
	/**
	 * vCode is filled only in onResume, and the check-update click reads it, so that click relies
	 * on onResume having run first.
	 */
	private String nickname, mobile, invitationCode, vCode;
	/**
	 * LOGOUT is sent as the "LOGOUT" extra to the login screen after signing out, and BINDPRF is
	 * the request code for the fund-binding screens.
	 */
	private static int LOGOUT = -1, BINDPRF = 2;
	private LinearLayout mYQM, mProvidentFund, mFeedback, mAboutUs,
			mCheckUpdata, mLogout;
	SettingPreferences pf;
	private ProgressDialogBar progressBar;
	/**
	 * Reused by the handler's logout branch; onClick declares its own local Intent that shadows
	 * this field.
	 */
	Intent intent = null;
	boolean isUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		setTranslucentStatus();
		pf = new SettingPreferences(this);
		progressBar = ProgressDialogBar.createDialog(this);
		intent = new Intent();
		initView();

		// INTERNET
		if (!hasNetWork()) {
			// With no network the screen stays open but empty, and returning here also skips the
			// token check below.
			myToast("网络未连接");
			return;
		}

		// PERSONAL CENTER DATA
		if (pf.getTOKEN() == null || pf.getTOKEN().equals("")) {
			// A missing or empty token sends the user to login and closes this screen. onResume,
			// which follows onCreate, issues the same personal-center request again.
			startActivity(new Intent(this, LoginActivity.class));
			PersonActivity.this.finish();
		} else {
			setProgressBar(true);
			MyApplication.getInstance().HttpPostGetData(this, handler,
					HttpUrl.BaseUrl + "user/personalCenter",
					setNameValuePairData(0, null), 0,
					new PersonalCenterResponse());
		}
	}

	public void initView() {
		mUserHead = (CircleImageView) findViewById(R.id.person_userhead);
		mInvitationCode = (TextView) findViewById(R.id.person_yqm);
		mUName = (TextView) findViewById(R.id.person_username);
		mMobile = (TextView) findViewById(R.id.person_phone);
		mIsPFund = (TextView) findViewById(R.id.person_isbindingPFund);
		mUserHead.setOnClickListener(this);
		mUName.setOnClickListener(this);
		mIsPFund.setOnClickListener(this);

		mUpdata = (TextView) findViewById(R.id.person_updata);
		mAppVersion = (TextView) findViewById(R.id.person_appversion);
		mYQM = (LinearLayout) findViewById(R.id.person_ll_yqm);
		mProvidentFund = (LinearLayout) findViewById(R.id.person_ll_providentfund);
		mFeedback = (LinearLayout) findViewById(R.id.person_ll_feedback);
		mAboutUs = (LinearLayout) findViewById(R.id.person_ll_aboutus);
		mCheckUpdata = (LinearLayout) findViewById(R.id.person_ll_checkupdate);
		mLogout = (LinearLayout) findViewById(R.id.person_ll_logout);
		mYQM.setOnClickListener(this);
		mProvidentFund.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mAboutUs.setOnClickListener(this);
		mCheckUpdata.setOnClickListener(this);
		mLogout.setOnClickListener(this);
	}

	/**
	 * The token always comes first and timeStamp (current milliseconds) always last. Type 1 also
	 * adds photoPath, the UTF-8 URL-encoded nickname (empty when null) and the app version for the
	 * profile-change call; every other type sends only token and timeStamp.
	 */
	public List<NameValuePair> setNameValuePairData(int type, String path) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("token", pf.getTOKEN()));
		if (type == 1) {
			try {
				nameValuePair.add(new BasicNameValuePair("photoPath", path));
				nameValuePair.add(new BasicNameValuePair("nickname", URLEncoder
						.encode(nickname == null ? "" : nickname, "UTF-8")));
				// 版本号
				nameValuePair.add(new BasicNameValuePair("version",
						MyApplication.getInstance().getAppVersionName(this)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// 时间戳
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(new Date().getTime())));
		return nameValuePair;
	}

	/**
	 * The masking keeps the first three and last four characters: "13812345678" becomes "138" +
	 * "****" + "5678" = "138****5678". Both substring calls need mobile to hold at least four
	 * characters.
	 */
	public void setTextData(PersonalCenterResponse.PersonalCenterData data) {
		mAppVersion.setText("V"
				+ MyApplication.getInstance().getAppVersionName(this));

		// NICKNAME
		mobile = data.getMobile();
		nickname = data.getNickname();
		// An empty nickname shows the masked phone as the name, and the stored UNAME is left as it
		// was.
		if (data.getNickname() == null || "".equals(data.getNickname())) {
			mUName.setText(mobile.substring(0, 3)
					+ "****"
					+ mobile.substring(mobile.length() - 4, mobile.length()));
		} else {
			mUName.setText(data.getNickname());
			pf.setUNAME(data.getNickname());
		}

		// MOBILE
		mMobile.setText(mobile.substring(0, 3)
				+ "****"
				+ mobile.substring(mobile.length() - 4, mobile.length()));
		pf.setPHONENUMBER(mobile);

		// INVITATIONCODE
		invitationCode = data.getInvitationCode() != null ? data
				.getInvitationCode().trim() : null;
		if (invitationCode == null || "".equals(invitationCode)) {
			mInvitationCode.setText("无");
		} else {
			mInvitationCode.setText(invitationCode);
		}

		// PRF NO
		if (data.getPrfNo() == null || data.getPrfNo().equals("")) {
			mIsPFund.setText(R.string.person_bd_no);
		} else {
			mIsPFund.setText(R.string.person_bd_yes);
			pf.setPrfNo(data.getPrfNo());
		}

		// PHOTO HEAD
		pf.setPhotoUrl(data.getPhoto());
		if (pf.getPhotoUrl() != null && !"".equals(pf.getPhotoUrl()))
			DanUilManager.getLoader().displayImage(data.getPhoto(), mUserHead,
					DanUilManager.getOption());
		else
			mUserHead.setBackgroundResource(R.drawable.user_imagehead);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// exitBtn1 and exitBtn0 live in the popup inflated by showExitPop, which registers this
		// activity as their listener.
		switch (v.getId()) {
		// 退出登录
		case R.id.exitBtn1:
			if (!hasNetWork()) {
				mMenu.dismiss();
				myToast("网络未连接");
			} else {
				// Tag 1 routes the reply to the handler's logout branch, which dismisses the popup
				// and clears the stored session.
				setProgressBar(true);
				MyApplication.getInstance().HttpPostGetData(this, handler,
						HttpUrl.BaseUrl + "user/logout",
						setNameValuePairData(0, null), 1,
						new BaseResponse());
			}
			break;
		case R.id.exitBtn0:
			mMenu.dismiss();
			break;
		// 修改昵称
		case R.id.person_username:
			if (pf.getTOKEN().equals("")) {
				// These sign-in checks compare the token with "" only. onActivityResult switches
				// on resultCode, so request codes 0 and 1 are not told apart there.
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			} else {
				intent.setClass(this, ChangeNickNameActivity.class);
				intent.putExtra("UNAME", mUName.getText().toString().trim());
				intent.putExtra("TYPE", 0);
				// The same edit screen serves both the nickname (TYPE 0) and the invitation code
				// (TYPE 1, below), and gets the current value as UNAME.
				startActivityForResult(intent, 0);
			}
			break;
		// 更改头像
		case R.id.person_userhead:
			if (pf.getTOKEN().equals("")) {
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			} else {
				intent.setClass(this, ImageSelectorActivity.class);
				// The selector's RESULT_OK reply is handled in onActivityResult, which sends its
				// first path on to the crop screen.
				intent.putExtra("select_count_mode", 0);
				startActivityForResult(intent, 0);
			}
			break;
		// 公积金绑定
		case R.id.person_ll_providentfund:
			if (!"已绑定".equals(mIsPFund.getText().toString())) {
				intent.setClass(this, ProvidentFundActivity.class);
				intent.putExtra("IsPersonActivity", true);
			} else {
				intent.setClass(this, ProvidentDentActivity.class);
				intent.putExtra("IsPersonActivity", true);
			}
			startActivityForResult(intent, BINDPRF);
			break;
		// 邀请码
		case R.id.person_ll_yqm:
			if (pf.getTOKEN().equals("")) {
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			} else {
				intent.setClass(this, ChangeNickNameActivity.class);
				intent.putExtra("UNAME", invitationCode);
				intent.putExtra("TYPE", 1);
				startActivityForResult(intent, 0);
			}
			break;
		// 意见反馈
		case R.id.person_ll_feedback:
			intent.setClass(this, FeedBackActivity.class);
			// mobile stays null until the first personal-center reply has arrived.
			intent.putExtra("MOBILE", mobile);
			startActivity(intent);
			break;
		// 关于我们
		case R.id.person_ll_aboutus:
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		// 版本更新
		case R.id.person_ll_checkupdate:
			// The update dialog appears only when upDateApp reports the stored version code as
			// newer; otherwise a toast says the app is current.
			if (!vCode.equals("") && vCode.length() > 0) {
				if (MyApplication.getInstance().upDateApp(this,
						pf.getVersionCode())) {
					MyApplication.getInstance().upDateAlert(this,
							pf.getApkLink(), "最新版本：" + pf.getVersionName(), "智慧衢州",
							0);
				} else {
					myToast("已是最新版本");
				}
			}
			break;
		// 退出登录
		case R.id.person_ll_logout:
			// The confirmation popup is offered only while a token is stored.
			if (!pf.getTOKEN().equals("")) {
				showExitPop("提示\n确定退出登录?");
			}
			break;
		default:
			break;
		}
	}

	private void showExitPop(String message) {
		// The popup is built once and cached, so the message is set only on the first call, and
		// later calls show that same text. It is not clipped, and touches outside it do not
		// dismiss it.
		if (mMenu == null) {
			View layout = getLayoutInflater().inflate(R.layout.about_me_exitpop,
					null);
			mMenu = new DanPopupWindow(layout);
			TextView tv = (TextView) layout.findViewById(R.id.messge);
			tv.setText(message);
			layout.findViewById(R.id.exitBtn1).setOnClickListener(this);
			layout.findViewById(R.id.exitBtn0).setOnClickListener(this);
			mMenu.setClippingEnabled(false);
			mMenu.setOutsideTouchable(false);
		}
		mMenu.showAtLocation((View) findViewById(R.id.personlayout), Gravity.CENTER, 0,
				0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			BaseResponse changeRes;
			switch (msg.what) {
			case 0:// success
				switch (msg.arg1) {
				case 0:
					// arg1 0 is the personal-center load; a reply with null data only shows a
					// toast.
					PersonalCenterResponse res = (PersonalCenterResponse) msg.obj;
					setProgressBar(false);
					if (res.data != null)
						setTextData(res.data);
					else
						myToast("获取数据失败！");
					break;
				// After a successful logout the token, name and photo URL are cleared, the
				// analytics profile is signed off, and the login screen opens with the LOGOUT
				// extra.
				case 1:
					mMenu.dismiss();
					setProgressBar(false);
					pf.setTOKEN("");
					pf.setUNAME("");
					pf.setPhotoUrl("");
					MobclickAgent.onProfileSignOff();
					intent.setClass(PersonActivity.this, LoginActivity.class);
					intent.putExtra("LOGOUT", LOGOUT);
					startActivity(intent);
					PersonActivity.this.finish();
					break;
				case 2:
					changeRes = (BaseResponse) msg.obj;
					setProgressBar(false);
					myToast(changeRes.message);
					break;
				}
				break;
			case 1:// failure
				// Any failure shows the server message and closes the screen. Only a failed data
				// load (arg1 0) also clears the stored session.
				BaseResponse response = (BaseResponse) msg.obj;
				setProgressBar(false);
				switch (msg.arg1) {
				case 0:
					pf.setTOKEN("");
					pf.setUNAME("");
					pf.setPhotoUrl("");
					break;
				}
				myToast(response.message);
				PersonActivity.this.finish();
				break;
			case 2:// NETWORK_FAILURE
				// The popup is dismissed only if it has already been built.
				setProgressBar(false);
				if (mMenu != null)
					mMenu.dismiss();
				myToast("网络异常");
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Reloading here on every resume lets changes made in child screens show up when the user
		// returns.
		super.onResume();

		// INTERNET
		if (!hasNetWork()) {
			myToast("网络未连接");
		} else {
			// PERSONAL CENTER DATA
			if (pf.getTOKEN() != null && !pf.getTOKEN().equals("")) {
				setProgressBar(true);
				MyApplication.getInstance().HttpPostGetData(this, handler,
						HttpUrl.BaseUrl + "user/personalCenter",
						setNameValuePairData(0, null), 0,
						new PersonalCenterResponse());
			}
		}

		// UPDATE
		vCode = pf.getVersionCode();
		// The update marker appears when upDateApp reports a newer version and is hidden
		// otherwise.
		if (!vCode.equals("") && vCode.length() > 0) {
			if (MyApplication.getInstance().upDateApp(this, pf.getVersionCode()))
				mUpdata.setVisibility(View.VISIBLE);
			else
				mUpdata.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by resultCode. RESULT_OK (-1) carries "select_result" paths, of
		// which only the first goes to the crop screen.
		switch (resultCode) {
		case RESULT_OK:
			ArrayList<String> resultList = data
					.getStringArrayListExtra("select_result");
			Intent intentResult = new Intent(this, CutPicActivity.class);
			intentResult.putExtra("PATH", resultList.get(0));
			startActivityForResult(intentResult, 0);
			break;
		case 2:
			@SuppressWarnings("unchecked")
			List<ImagesList> list = (List<ImagesList>) data
					.getSerializableExtra("images");
			// Only lists of one or two images are accepted, and each one is sent as its own
			// changeUserMessage request with tag 2.
			if (list != null && list.size() > 0 && list.size() < 3) {
				for (int i = 0; i < list.size(); i++) {
					setProgressBar(true);
					MyApplication.getInstance().HttpPostGetData(
							this,
							handler,
							HttpUrl.BaseUrl + "user/changeUserMessage",
							setNameValuePairData(1,
									list.get(i).getFilePath()), 2,
							new BaseResponse());
				}
			}
			break;
		// A result code of -2 only shows the success toast, and the refresh happens in onResume.
		case -2:// 修改成功
			myToast("修改成功");
			break;
		}
	}

	/**
	 * 显示/隐藏进度条
	 * 
	 * @param visiable
	 */
	private void setProgressBar(Boolean visiable) {
		// The null check covers calls made before onCreate has created the dialog.
		if (progressBar != null) {
			if (visiable)
				progressBar.show();
			else
				progressBar.dismiss();
		}
	}

	private void myToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().stopService(this);
	}
}
