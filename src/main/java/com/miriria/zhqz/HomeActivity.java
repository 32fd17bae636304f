/*
 * Hosts the app's three main tabs, tagged "1", "2" and "3", which hold NewsActivity, HomeActivity2
 * and PersonActivity. Custom bottom buttons switch tabs and swap their icons and text colors. The
 * tab field remembers the choice so onResume can restore it. Tab 3 opens only when a token is
 * stored; otherwise LoginActivity is launched, and a result code of 1 from it selects tab 3. On
 * creation the activity also checks a stored version code and may show an update prompt; on
 * destruction it stops a service through MyApplication.
 */
package com.miriria.zhqz;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.miriria.base.SettingPreferences;
import com.miriria.util.SystemBarTintManager;
import com.miriria.welcome.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends TabActivity implements View.OnClickListener {
	private TabHost mHost;
	private TextView btn1_img, btn1_text, btn2, btn3_img, btn3_text;
	private LinearLayout btn1_ll, btn3_ll;
	/**
	 * Currently selected tab (1, 2 or 3), starting at the middle tab. onClick and onActivityResult
	 * set it, and onResume re-applies it.
	 */
	private int tab = 2;
	private SettingPreferences sp;
	Drawable img_off1, img_off3;

	/**
	 * On KitKat and later the window status bar becomes translucent. The tint manager then colors
	 * the status bar area on every version.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.color_43);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// ORs the flag in to enable it, or clears just that bit with AND NOT, leaving the other
		// window flags unchanged.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setTranslucentStatus();
		sp = new SettingPreferences(this);
		String vCode = sp.getVersionCode();
		// Runs the update check only when a version code has been stored. upDateApp decides
		// whether that version calls for the update alert, which uses the stored download link and
		// version name.
		if (!vCode.equals("") && vCode.length() > 0) {
			if (MyApplication.getInstance().upDateApp(this,vCode)) {
				final String apkUrl = sp.getApkLink();
				String head = "最新版本：" + sp.getVersionName();
				MyApplication.getInstance().upDateAlert(this, apkUrl, head, "智慧衢州", 0);
			}
		}
		initTabHost();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-applies the selected tab and its button styling each time the activity returns to the
		// foreground. Any value other than 1 or 3 falls back to the middle tab.
		if (tab == 3) {
			mHost.setCurrentTabByTag("3");
			btn1_img.setBackgroundResource(R.drawable.home_icon_zixun2x);
			btn2.setBackgroundResource(R.drawable.home_icon_shouye2_2x);
			btn3_img.setBackgroundResource(R.drawable.home_icon_wo2_2x);
			btn1_text.setTextColor(getResources().getColor(R.color.color_6060));
			btn3_text.setTextColor(getResources().getColor(R.color.color_4cd864));
		} else if (tab == 1) {
			mHost.setCurrentTabByTag("1");
			btn1_img.setBackgroundResource(R.drawable.home_icon_zixun2_2x);
			btn2.setBackgroundResource(R.drawable.home_icon_shouye2_2x);
			btn3_img.setBackgroundResource(R.drawable.home_icon_wo2x);
			btn1_text.setTextColor(getResources().getColor(R.color.color_4cd864));
			btn3_text.setTextColor(getResources().getColor(R.color.color_6060));
		} else {
			mHost.setCurrentTabByTag("2");
			img_off1 = getResources().getDrawable(R.drawable.home_icon_zixun2x);
			img_off3 = getResources().getDrawable(R.drawable.home_icon_wo2x);
			btn1_img.setBackgroundResource(R.drawable.home_icon_zixun2x);
			btn2.setBackgroundResource(R.drawable.home_icon_shouye2x);
			btn3_img.setBackgroundResource(R.drawable.home_icon_wo2x);
			btn1_text.setTextColor(getResources().getColor(R.color.color_6060));
			btn3_text.setTextColor(getResources().getColor(R.color.color_6060));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a service through MyApplication when the tab host is destroyed.
		MyApplication.getInstance().stopService(HomeActivity.this);
	}

	/**
	 * 初始化切换按钮
	 */
	private void initTabHost() {
		// Tab tags "1" to "3" are the keys that onClick, onResume and onActivityResult pass to
		// setCurrentTabByTag.
		mHost = getTabHost();
		mHost.addTab(mHost.newTabSpec("1").setIndicator("1")
				.setContent(new Intent(this, NewsActivity.class)));
		mHost.addTab(mHost
				.newTabSpec("2")
				.setIndicator("2")
				.setContent(new Intent(this, HomeActivity2.class)));
		mHost.addTab(mHost.newTabSpec("3").setIndicator("3")
				.setContent(new Intent(this, PersonActivity.class)));
		btn1_img = (TextView) this.findViewById(R.id.home_radio_btn1_img);
		btn1_text = (TextView) this.findViewById(R.id.home_radio_btn1_text);
		btn1_ll = (LinearLayout) this.findViewById(R.id.home_radio_btn1_ll);
		btn2 = (TextView) this.findViewById(R.id.home_radio_btn2);
		btn3_img = (TextView) this.findViewById(R.id.home_radio_btn3_img);
		btn3_text = (TextView) this.findViewById(R.id.home_radio_btn3_text);
		btn3_ll = (LinearLayout) this.findViewById(R.id.home_radio_btn3_ll);
		btn1_img.setOnClickListener(this);
		btn1_text.setOnClickListener(this);
		btn1_ll.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3_img.setOnClickListener(this);
		btn3_text.setOnClickListener(this);
		btn3_ll.setOnClickListener(this);
		// Starts on the middle tab, with both side labels in the unselected color.
		mHost.setCurrentTabByTag("2");
		btn2.setBackgroundResource(R.drawable.home_icon_shouye2x);
		btn1_text.setTextColor(getResources().getColor(R.color.color_6060));
		btn3_text.setTextColor(getResources().getColor(R.color.color_6060));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, and request code 1 is the only one this activity starts. A
		// result of 1 selects the profile tab, and any other result keeps the current tab.
		switch (resultCode) {
		case 0:
			break;
		case 1:
			tab = 3;
			mHost.setCurrentTabByTag("3");
			btn1_img.setBackgroundResource(R.drawable.home_icon_zixun2x);
			btn2.setBackgroundResource(R.drawable.home_icon_shouye2_2x);
			btn3_img.setBackgroundResource(R.drawable.home_icon_wo2_2x);
			btn1_text.setTextColor(getResources().getColor(R.color.color_6060));
			btn3_text.setTextColor(getResources().getColor(R.color.color_4cd864));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The icon, label and container of each side button share one handler, so a tap on any of
		// them selects the same tab.
		if (v == btn1_ll || v == btn1_img || v == btn1_text) {
			tab = 1;
			mHost.setCurrentTabByTag("1");
			btn1_img.setBackgroundResource(R.drawable.home_icon_zixun2_2x);
			btn2.setBackgroundResource(R.drawable.home_icon_shouye2_2x);
			btn3_img.setBackgroundResource(R.drawable.home_icon_wo2x);
			btn1_text.setTextColor(getResources().getColor(R.color.color_4cd864));
			btn3_text.setTextColor(getResources().getColor(R.color.color_6060));
		} else if (v == btn2) {
			tab = 2;
			mHost.setCurrentTabByTag("2");
			img_off3 = getResources().getDrawable(R.drawable.home_icon_wo2x);
			btn1_img.setBackgroundResource(R.drawable.home_icon_zixun2x);
			btn2.setBackgroundResource(R.drawable.home_icon_shouye2x);
			btn3_img.setBackgroundResource(R.drawable.home_icon_wo2x);
			btn1_text.setTextColor(getResources().getColor(R.color.color_6060));
			btn3_text.setTextColor(getResources().getColor(R.color.color_6060));
		} else if (v == btn3_ll || v == btn3_img || v == btn3_text) {
			SettingPreferences sp = new SettingPreferences(this);
			// With no stored token (an empty string), the login screen is started for a result
			// instead of switching tabs; onActivityResult then handles result 1.
			if (sp.getTOKEN().equals("")) {
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			} else {
				tab = 3;
				mHost.setCurrentTabByTag("3");
				btn1_img.setBackgroundResource(R.drawable.home_icon_zixun2x);
				btn2.setBackgroundResource(R.drawable.home_icon_shouye2_2x);
				btn3_img.setBackgroundResource(R.drawable.home_icon_wo2_2x);
				btn1_text.setTextColor(getResources().getColor(R.color.color_6060));
				btn3_text.setTextColor(getResources().getColor(R.color.color_4cd864));
			}
		}
	}
}
