/*
 * Hosts a seven-tab browser: a horizontal strip of tab labels above a ViewPager whose pages are
 * Agency_OwnerListFragment instances, one per entry in TITLES. Three index-aligned lists let the
 * page listener highlight the tab for any position and scroll the strip so that tab is visible.
 * Tapping a label moves the pager, and the right title button opens
 * Agency_OwnerInformationActivity. The activity listens for the "ExitActivity" broadcast and
 * finishes when it arrives, so a logout from the information screen closes it too.
 */
package com.miriria.zhqz;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miriria.base.Agency_OwnerListFragment;
import com.miriria.util.SystemBarTintManager;

import java.util.ArrayList;

public class Agency_OwnerListActivity extends FragmentActivity implements View.OnClickListener {
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;

	 /**
	  * The "a" views are the clickable labels whose text color marks the selection.
	  */
	 private TextView tv1a, tv2a,tv3a,tv4a,tv5a,tv6a,tv7a;
	 /**
	  * The "b" views pair with the labels; their background shows the mediated_switch drawable for
	  * the selected tab and is cleared otherwise.
	  */
	 private TextView tv1b, tv2b,tv3b,tv4b,tv5b,tv6b,tv7b;

	 private HorizontalScrollView hScrollview;
	LinearLayout ll_1;
	LinearLayout ll_2;
	LinearLayout ll_3;
	LinearLayout ll_4;
	LinearLayout ll_5;
	LinearLayout ll_6;
	LinearLayout ll_7;
	/**
	 * Index i of linearlayout, titleList and titleImgList all belong to tab i, matching pager
	 * position i and TITLES[i]. A new tab must be appended to all three lists and to TITLES.
	 */
	private ArrayList<LinearLayout> linearlayout;
	private ArrayList<TextView> titleList;
	private ArrayList<TextView> titleImgList;

	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * Sets the page count and page titles; the whole array is also handed to each fragment along
	 * with its position.
	 */
	private String[] TITLES = { "审核中", "已发布", "已结束", "草稿箱", "撤销中", "已撤销", "已作废" };

	 /**
	  * Total horizontal distance this class has scrolled the strip with smoothScrollBy; it stands
	  * in for the strip's scroll position in the visibility checks.
	  */
	 private int offset=0;
	 private int scrollViewWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agency_owner_fragment);
		setTranslucentStatus();
		init();
	}

	/**
	 * On KitKat and later the status bar is made translucent; the tint manager then colors it with
	 * color_43 whatever the version.
	 */
	public void setTranslucentStatus() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.color_43);
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is removed only in onDestroy, not on pause, so it still hears the broadcast
		// while the information screen covers this activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitActivity");
		registerReceiver(finishAppReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishAppReceiver);
	}

	/**
	 * Any "ExitActivity" broadcast finishes this activity.
	 */
	protected BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Agency_OwnerListActivity.this.finish();
		}
	};

	private void init() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);

		T_text.setText("涉批中介");
		title_btn_R.setBackgroundResource(R.drawable.agent_icon2);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_R.setOnClickListener(this);
		title_btn_L.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.agent_page_vp);
		hScrollview = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		
		tv1a = (TextView) findViewById(R.id.textView1a);
		tv1b = (TextView) findViewById(R.id.textView1b);
		tv2a = (TextView) findViewById(R.id.textView2a);
		tv2b = (TextView) findViewById(R.id.textView2b);
		tv3a = (TextView) findViewById(R.id.textView3a);
		tv3b = (TextView) findViewById(R.id.textView3b);
		tv4a = (TextView) findViewById(R.id.textView4a);
		tv4b = (TextView) findViewById(R.id.textView4b);
		tv5a = (TextView) findViewById(R.id.textView5a);
		tv5b = (TextView) findViewById(R.id.textView5b);
		tv6a = (TextView) findViewById(R.id.textView6a);
		tv6b = (TextView) findViewById(R.id.textView6b);
		tv7a = (TextView) findViewById(R.id.textView7a);
		tv7b = (TextView) findViewById(R.id.textView7b);

		tv1a.setOnClickListener(this);
		tv2a.setOnClickListener(this);
		tv3a.setOnClickListener(this);
		tv4a.setOnClickListener(this);
		tv5a.setOnClickListener(this);
		tv6a.setOnClickListener(this);
		tv7a.setOnClickListener(this);

		ll_1 = (LinearLayout) findViewById(R.id.linearlayout_1);
		ll_2 = (LinearLayout) findViewById(R.id.linearlayout_2);
		ll_3 = (LinearLayout) findViewById(R.id.linearlayout_3);
		ll_4 = (LinearLayout) findViewById(R.id.linearlayout_4);
		ll_5 = (LinearLayout) findViewById(R.id.linearlayout_5);
		ll_6 = (LinearLayout) findViewById(R.id.linearlayout_6);
		ll_7 = (LinearLayout) findViewById(R.id.linearlayout_7);
		
		linearlayout=new ArrayList<LinearLayout>();
		titleList=new ArrayList<TextView>();
		titleImgList=new ArrayList<TextView>();
		
		
		linearlayout.add(ll_1);
		titleList.add(tv1a);
		titleImgList.add(tv1b);
		linearlayout.add(ll_2);
		titleList.add(tv2a);
		titleImgList.add(tv2b);
		linearlayout.add(ll_3);
		titleList.add(tv3a);
		titleImgList.add(tv3b);
		linearlayout.add(ll_4);
		titleList.add(tv4a);
		titleImgList.add(tv4b);
		linearlayout.add(ll_5);
		titleList.add(tv5a);
		titleImgList.add(tv5b);
		linearlayout.add(ll_6);
		titleList.add(tv6a);
		titleImgList.add(tv6b);
		linearlayout.add(ll_7);
		titleList.add(tv7a);
		titleImgList.add(tv7b);
		// FragmentPagerAdapter keeps created fragments in the support FragmentManager, so getItem
		// runs for a position only when no fragment exists for it yet.
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// Keeps up to two pages on each side of the current one alive instead of the default one.
		pager.setOffscreenPageLimit(2);
		hScrollview.setSmoothScrollingEnabled(true);
		// The page listener is attached only after page 0 is set, so the first tab is highlighted
		// here directly.
		tv1a.setTextColor(getResources().getColor(R.color.color_4cd864));
		tv1b.setBackgroundResource(R.drawable.mediated_switch);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Every tab is reset to the unselected color and its indicator removed before the
				// chosen one is marked, so exactly one tab stays highlighted.
				for (int i = 0; i < titleList.size(); i++) {
					TextView title = titleList.get(i);
					TextView titleImg = titleImgList.get(i);
					title.setTextColor(getResources()
							.getColor(R.color.color_9595));
					titleImg.setBackgroundDrawable(null);
				}
				LinearLayout ll = linearlayout.get(position);
				TextView textView = titleList.get(position);
				TextView textViewImg = titleImgList.get(position);
				textView.setTextColor(getResources().getColor(R.color.color_4cd864));
				textViewImg.setBackgroundResource(R.drawable.mediated_switch);

				// Scroll the tab strip so the selected tab is fully visible
				 scrollViewWidth=hScrollview.getWidth();
				 // If the tab's right edge lies past the visible window, the strip scrolls right
				 // by the overshoot; e.g. width 600, offset 0 and a right edge of 750 scroll by
				 // 150, and offset becomes 150.
				 if(scrollViewWidth+offset<ll.getRight()){
				        hScrollview.smoothScrollBy(ll.getRight()-(scrollViewWidth+offset),0);
				        offset+=ll.getRight()-(scrollViewWidth+offset);
				       }
				 // If the tab's left edge lies left of the window, the strip scrolls back to it;
				 // continuing the example, a tab with left edge 100 scrolls by -50, and offset
				 // becomes 100.
				 if(offset>ll.getLeft()){
				        hScrollview.smoothScrollBy(ll.getLeft()-offset,0);
				        offset+=ll.getLeft()-offset;
				       }
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page receives its own position together with the full TITLES array.
			return Agency_OwnerListFragment.newInstance(position, TITLES);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			Intent intent = new Intent();
			intent.setClass(this, Agency_OwnerInformationActivity.class);
			startActivity(intent);
			break;
		// When the page actually changes, setCurrentItem also fires onPageSelected, which clears
		// the other tabs and scrolls the strip; the lines after it color the tapped tab directly.
		case R.id.textView1a:
			pager.setCurrentItem(0);
			tv1a.setTextColor(getResources().getColor(R.color.color_4cd864));
			tv1b.setBackgroundResource(R.drawable.mediated_switch);
			break;
		case R.id.textView2a:
			pager.setCurrentItem(1);
			tv2a.setTextColor(getResources().getColor(R.color.color_4cd864));
			tv2b.setBackgroundResource(R.drawable.mediated_switch);
			break;
		case R.id.textView3a:
			pager.setCurrentItem(2);
			tv3a.setTextColor(getResources().getColor(R.color.color_4cd864));
			tv3b.setBackgroundResource(R.drawable.mediated_switch);
			break;
		case R.id.textView4a:
			pager.setCurrentItem(3);
			tv4a.setTextColor(getResources().getColor(R.color.color_4cd864));
			tv4b.setBackgroundResource(R.drawable.mediated_switch);
			break;
		case R.id.textView5a:
			pager.setCurrentItem(4);
			tv5a.setTextColor(getResources().getColor(R.color.color_4cd864));
			tv5b.setBackgroundResource(R.drawable.mediated_switch);
			break;
		case R.id.textView6a:
			pager.setCurrentItem(5);
			tv6a.setTextColor(getResources().getColor(R.color.color_4cd864));
			tv6b.setBackgroundResource(R.drawable.mediated_switch);
			break;
		case R.id.textView7a:
			pager.setCurrentItem(6);
			tv7a.setTextColor(getResources().getColor(R.color.color_4cd864));
			tv7b.setBackgroundResource(R.drawable.mediated_switch);
			break;
		}
	}
}
