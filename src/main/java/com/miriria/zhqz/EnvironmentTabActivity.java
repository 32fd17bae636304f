/*
 * Hosts four fragments in a ViewPager, each with a matching tab label. findById binds the title
 * bar and the tabs, and init builds the fragment list and the page listener. The tabs and the
 * listener keep currentIndex and the highlighted tab in step with the visible page. currentIndex
 * picks which fragment's updataFrag the right title button calls. The status bar is made
 * translucent on KitKat and later, and it is tinted on every version.
 */
package com.miriria.zhqz;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.miriria.adapter.FragmentAdapter;
import com.miriria.environmentfragment.FindAirStationFragment;
import com.miriria.environmentfragment.FindSmonigassFragment;
import com.miriria.environmentfragment.FindSmoniwaterFragment;
import com.miriria.environmentfragment.FindSurfacewtsuteFragment;
import com.miriria.util.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentTabActivity extends FragmentActivity implements
		View.OnClickListener {

	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;

	private ViewPager mPageVp;
	private FragmentAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();

	private FindAirStationFragment mAirStationFg;
	private FindSurfacewtsuteFragment mSurfacewtsuteFg;
	private FindSmoniwaterFragment mSmoniwaterFg;
	private FindSmonigassFragment mSmonigassFg;

	private TextView mTabAirStationTv;
	private TextView mTabSurfacewtsiteTv;
	private TextView mTabSmoniwaterTv;
	private TextView mTabSmonigassTv;

	/**
	 * Index of the page shown, from 0 to 3. It is updated by onPageSelected and by tab clicks, and
	 * read only by the right title button.
	 */
	private int currentIndex;
	/**
	 * Start page for the pager, read from "STATE_POSITION" when state was saved and 0 otherwise.
	 */
	private int pagerPosition;

	public void setTranslucentStatus() {

		// The translucent flag is applied only from KitKat on, but the tint manager below is
		// enabled on every version with color_43.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.color_43);
	}

	/**
	 * A true argument sets FLAG_TRANSLUCENT_STATUS with OR; false clears only that bit with AND
	 * NOT. The window attributes must be set again for the change to take effect.
	 */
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
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_environmenttab);
		setTranslucentStatus();

		pagerPosition = savedInstanceState == null ? 0 : savedInstanceState
				.getInt("STATE_POSITION");

		findById();
		init();

	}

	private void findById() {

		title_btn_L = (Button) findViewById(R.id.title_btn_left);

		title_btn_R = (Button) findViewById(R.id.title_btn_right);

		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("环保信息");

		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);

		title_btn_L.setOnClickListener(this);

		title_btn_R.setBackgroundResource(R.drawable.traffic_number_nav_icon);
		title_btn_R.setOnClickListener(this);

		mTabAirStationTv = (TextView) findViewById(R.id.id_airstation_tv);

		mTabSurfacewtsiteTv = (TextView) findViewById(R.id.id_surfacewtsite_tv);

		mTabSmoniwaterTv = (TextView) findViewById(R.id.id_smoniwater_tv);

		mTabSmonigassTv = (TextView) findViewById(R.id.id_smonigass_tv);

		mTabAirStationTv.setOnClickListener(this);
		mTabSurfacewtsiteTv.setOnClickListener(this);
		mTabSmoniwaterTv.setOnClickListener(this);
		mTabSmonigassTv.setOnClickListener(this);

		mPageVp = (ViewPager) findViewById(R.id.id_page_vp);

	}

	private void init() {

		// The list order fixes the page indices 0 to 3, which must match the cases in
		// onPageSelected and the currentIndex checks in onClick.
		mAirStationFg = new FindAirStationFragment();
		mSurfacewtsuteFg = new FindSurfacewtsuteFragment();
		mSmoniwaterFg = new FindSmoniwaterFragment();
		mSmonigassFg = new FindSmonigassFragment();

		mFragmentList.add(mAirStationFg);
		mFragmentList.add(mSurfacewtsuteFg);
		mFragmentList.add(mSmoniwaterFg);
		mFragmentList.add(mSmonigassFg);

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		mPageVp.setCurrentItem(pagerPosition);
		// This keeps two pages on each side of the current one. From page 0, pages 1 and 2 stay
		// alive, while page 3 can be released.
		mPageVp.setOffscreenPageLimit(2);
		// Highlights the first tab at start-up; after that, the highlight comes from
		// onPageSelected and the tab clicks.
		mTabAirStationTv.setTextColor(Color.WHITE);
		mTabAirStationTv.setBackgroundResource(R.drawable.news_tab_bg);
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// All tabs are reset first, then only the selected one is whitened. For example,
				// position 2 highlights the mTabSmoniwaterTv tab.
				resetTextView();
				switch (position) {

				case 0:
					mTabAirStationTv.setTextColor(Color.WHITE);
					mTabAirStationTv.setBackgroundResource(R.drawable.news_tab_bg);
					break;
				case 1:
					mTabSurfacewtsiteTv.setTextColor(Color.WHITE);
					mTabSurfacewtsiteTv
							.setBackgroundResource(R.drawable.news_tab_bg);
					break;
				case 2:
					mTabSmoniwaterTv.setTextColor(Color.WHITE);
					mTabSmoniwaterTv.setBackgroundResource(R.drawable.news_tab_bg);
					break;
				case 3:
					mTabSmonigassTv.setTextColor(Color.WHITE);
					mTabSmonigassTv
							.setBackgroundResource(R.drawable.news_tab_bg);
					break;
				}

				currentIndex = position;

			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			// 地图
			if (currentIndex == 0) {
				mAirStationFg.updataFrag();
			} else if (currentIndex == 1) {
				mSurfacewtsuteFg.updataFrag();
			} else if (currentIndex == 2) {
				mSmoniwaterFg.updataFrag();
			} else {
				mSmonigassFg.updataFrag();
			}

			break;

		case R.id.id_airstation_tv:
			// currentIndex and the highlight are set directly here. When the page actually
			// changes, setCurrentItem also fires onPageSelected, which resets the other tabs.
			currentIndex = 0;
			mPageVp.setCurrentItem(0);
			mTabAirStationTv.setTextColor(this.getResources().getColor(
					R.color.color_white));
			mTabAirStationTv.setBackgroundResource(R.drawable.news_tab_bg);
			break;
		case R.id.id_surfacewtsite_tv:
			currentIndex = 1;
			mPageVp.setCurrentItem(1);
			mTabSurfacewtsiteTv.setTextColor(this.getResources().getColor(
					R.color.color_white));
			mTabSurfacewtsiteTv.setBackgroundResource(R.drawable.news_tab_bg);
			break;
		case R.id.id_smoniwater_tv:
			currentIndex = 2;
			mPageVp.setCurrentItem(2);
			mTabSmoniwaterTv.setTextColor(this.getResources().getColor(
					R.color.color_white));
			mTabSmoniwaterTv.setBackgroundResource(R.drawable.news_tab_bg);
			break;
		case R.id.id_smonigass_tv:
			currentIndex = 3;
			mPageVp.setCurrentItem(3);
			mTabSmonigassTv.setTextColor(this.getResources().getColor(
					R.color.color_white));
			mTabSmonigassTv.setBackgroundResource(R.drawable.news_tab_bg);
			break;

		}

	}

	/**
	 * Puts all four tabs back to color_80 text and the transparent colour value before one tab is
	 * highlighted again.
	 */
	private void resetTextView() {

		mTabAirStationTv.setTextColor(this.getResources().getColor(
				R.color.color_80));
		mTabAirStationTv.setBackgroundResource(this.getResources().getColor(
				R.color.transparent));
		mTabSurfacewtsiteTv.setTextColor(this.getResources().getColor(
				R.color.color_80));
		mTabSurfacewtsiteTv.setBackgroundResource(this.getResources().getColor(
				R.color.transparent));
		mTabSmoniwaterTv.setTextColor(this.getResources().getColor(
				R.color.color_80));
		mTabSmoniwaterTv.setBackgroundResource(this.getResources().getColor(
				R.color.transparent));
		mTabSmonigassTv.setTextColor(this.getResources().getColor(
				R.color.color_80));
		mTabSmonigassTv.setBackgroundResource(this.getResources().getColor(
				R.color.transparent));
	}

}
