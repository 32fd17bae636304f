/*
 * Presents agency information as three fragment pages in a pager, switched by tapping one of three
 * labels above it, which also moves the white-text highlight to the tapped label. The title's
 * right button opens a centered confirmation popup. Confirming clears the stored agent login
 * fields in SettingPreferences, opens AgentLoginActivity, broadcasts the "ExitActivity" action and
 * finishes. onCreate must set the content view before the status-bar setup and the view lookups,
 * and findById must run before init, because init drives the pager and labels that findById binds.
 */
package com.miriria.zhqz;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miriria.adapter.FragmentAdapter;
import com.miriria.agencyfragment.BasicInfoFragment;
import com.miriria.agencyfragment.DetaileInfoFragment;
import com.miriria.agencyfragment.MainBusinessFragment;
import com.miriria.base.SettingPreferences;
import com.miriria.util.SystemBarTintManager;
import com.miriria.view.MyViewPager;
import com.miriria.widget.DanPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AgencyInformationActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView title_btn_L;
	private TextView title_btn_R;
	private TextView T_text;
	private TextView mBasicInfo;
	private TextView mDetailedInfo;
	private TextView mMainBusiness;
	private MyViewPager mPageVp;
	private FragmentAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private BasicInfoFragment mBasicInfoFg;
	private DetaileInfoFragment mDetailedInfoFg;
	private MainBusinessFragment mMainBusinessFg;
	private DanPopupWindow mMenu;
	private SettingPreferences pf;
	private int pagerPosition;

	
	/**
	 * Sets the translucent status flag only on API 19 and above, but the tint manager is created
	 * and coloured with color_43 on every version.
	 */
	@TargetApi(19)
	public void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 打开通知栏控制设置
		tintManager.setStatusBarTintEnabled(true);
	
		// 设置通知栏的背景颜色
		tintManager.setStatusBarTintResource(R.color.color_43);
	}

	// 设置Android 4.4及以上版本状态栏透明
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// OR-ing adds only the translucent status bit and AND-ing with its complement clears only
		// that bit, so every other window flag keeps its value; nothing changes on screen until
		// the attributes are written back below.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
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
		setContentView(R.layout.activity_agencyinfo);
		setTranslucentStatus();
		// Reads the page index saved under "STATE_POSITION" when the activity is recreated; a
		// fresh launch has no bundle and starts on page 0.
		pagerPosition = (savedInstanceState == null) ? 0 : savedInstanceState
				.getInt("STATE_POSITION");

		pf = new SettingPreferences(this);
		findById();
		init();
	}

	private void findById() {
		title_btn_L = (TextView) findViewById(R.id.agency_info_back);
		title_btn_R = (TextView) findViewById(R.id.agency_info_state);
		T_text = (TextView) findViewById(R.id.agency_info_title);

		T_text.setText("中介机构");
		title_btn_R.setText("注销");
		title_btn_R.setOnClickListener(this);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		mBasicInfo = (TextView) findViewById(R.id.agency_info_basicinfo);
		mDetailedInfo = (TextView) findViewById(R.id.agency_info_detailedinfo);
		mMainBusiness = (TextView) findViewById(R.id.agency_info_mainbusiness);
		mBasicInfo.setOnClickListener(this);
		mDetailedInfo.setOnClickListener(this);
		mMainBusiness.setOnClickListener(this);
		mPageVp = (MyViewPager) findViewById(R.id.agency_info_viewpager);
		// Page changes in this class come only from the setCurrentItem calls in init and onClick.
		mPageVp.setScrollable(false);
	}

	private void init() {
		mBasicInfoFg = new BasicInfoFragment();
		mDetailedInfoFg = new DetaileInfoFragment();
		mMainBusinessFg = new MainBusinessFragment();
		// Insertion order fixes the page indices: 0 is basic, 1 is detailed and 2 is main
		// business, matching the indices the label cases in onClick pass to setCurrentItem.
		mFragmentList.add(mBasicInfoFg);
		mFragmentList.add(mDetailedInfoFg);
		mFragmentList.add(mMainBusinessFg);
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(pagerPosition);
		// With three pages and a limit of 2 pages on each side of the current one, all three
		// fragments stay attached whichever page is shown.
		mPageVp.setOffscreenPageLimit(2);
		// Marks the first label as selected at start-up.
		mBasicInfo.setTextColor(Color.WHITE);
		mBasicInfo.setBackgroundResource(R.drawable.agencyinfo_title_bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two exit buttons live in the popup layout and reach this method because showExitPop
		// registers the activity as their listener, so mMenu is already built when these cases
		// run.
		case R.id.exitBtn1:
			mMenu.dismiss();

			// Logging out is done by overwriting each stored agent field with an empty string.
			pf.setIsAgentLogin("");
			pf.setCompanyType("");
			pf.setCompanyName("");
			pf.setContacts("");
			pf.setMobilePhone("");
			pf.setTelephone("");
			pf.setAgentUserId("");
			pf.setAgentUserName("");
			pf.setAgentUserPwd("");
			// The login screen is started before myExit broadcasts the exit action and finishes
			// this activity.
			Intent intent = new Intent();		
			intent.setClass(this, AgentLoginActivity.class);			
			startActivity(intent);
			this.myExit();
			finish();
			break;
		case R.id.exitBtn0:
			mMenu.dismiss();
			break;
		case R.id.agency_info_back:
			finish();
			break;
		case R.id.agency_info_state:
			showExitPop("确定注销?");
			break;
		case R.id.agency_info_basicinfo:
			// Each label case clears all three labels first and then highlights the tapped one, so
			// exactly one label looks selected.
			resetTextView();
			mPageVp.setCurrentItem(0);
			mBasicInfo.setTextColor(getResources().getColor(R.color.color_white));
			mBasicInfo.setBackgroundResource(R.drawable.agencyinfo_title_bg);
			break;
		case R.id.agency_info_detailedinfo:
			resetTextView();
			mPageVp.setCurrentItem(1);
			mDetailedInfo.setTextColor(getResources().getColor(R.color.color_white));
			mDetailedInfo.setBackgroundResource(R.drawable.agencyinfo_title_bg);
			break;
		case R.id.agency_info_mainbusiness:
			resetTextView();
			mPageVp.setCurrentItem(2);
			mMainBusiness.setTextColor(getResources().getColor(R.color.color_white));
			mMainBusiness.setBackgroundResource(R.drawable.agencyinfo_title_bg);
			break;
		default:
			break;
		}
	}
	
	
	private void showExitPop(String message) {
		// The popup is inflated once and then reused; the message text is set only on that first
		// build, so a later call with a different message still shows the first one.
		if (mMenu == null) {
			View contentView = getLayoutInflater().inflate(
					R.layout.about_me_exitpop, null);
			mMenu = new DanPopupWindow(contentView);
			TextView tv = (TextView) contentView.findViewById(R.id.messge);
			tv.setText(message);
			TextView btn1 = (TextView) contentView.findViewById(R.id.exitBtn1);
			TextView btn0 = (TextView) contentView.findViewById(R.id.exitBtn0);
			btn1.setOnClickListener(AgencyInformationActivity.this);
			btn0.setOnClickListener(AgencyInformationActivity.this);
			mMenu.setClippingEnabled(false);
			mMenu.setOutsideTouchable(false);
		}
		mMenu.showAtLocation((View) findViewById(R.id.agency_info_layout),
				Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 发送退出广播并结束当前页面
	 */
	protected void myExit() {
		Intent intent = new Intent();
		intent.setAction("ExitActivity");
		sendBroadcast(intent);
		super.finish();
	}
	/**
	 * Returns all three labels to the unselected color_9595 text; onClick calls it before
	 * highlighting one label.
	 */
	private void resetTextView() {
		mBasicInfo.setTextColor(getResources().getColor(R.color.color_9595));
		mBasicInfo.setBackgroundResource(getResources().getColor(
				R.color.transparent));
		
		mDetailedInfo.setTextColor(getResources()
				.getColor(R.color.color_9595));
		mDetailedInfo.setBackgroundResource(getResources().getColor(
				R.color.transparent));
		
		mMainBusiness.setTextColor(getResources()
				.getColor(R.color.color_9595));
		mMainBusiness.setBackgroundResource(getResources().getColor(
				R.color.transparent));
	
	}

}
