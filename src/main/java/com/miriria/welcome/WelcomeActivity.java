/*
 * First-run guide made of one image page per PAGE_IMAGES entry, with a circle indicator under the
 * pager. A "skip" control shows on every page except the last, where a start button replaces it.
 * Either control records First1 = false in the config preferences, opens HomeActivity with a slide
 * transition and finishes this screen.
 */
package com.miriria.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.zhqz.HomeActivity;
import com.miriria.zhqz.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 首次启动的引导页：几页介绍，最后一页“立即体验”（或任一页“跳过”）进入首页，
 * 并在配置 config 里把 First1 写为 false，以后启动不再显示
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The page count and the test for the last page both come from this array's length, so adding
	 * an image here adds a page.
	 */
	private static final int[] PAGE_IMAGES = { R.drawable.welcome_guide_1, R.drawable.welcome_guide_2,
			R.drawable.welcome_guide_3 };

	private ViewPager mViewPager;
	private Button mStartButton;
	private TextView mSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);

		mViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		mStartButton = (Button) findViewById(R.id.welcome_start);
		mSkip = (TextView) findViewById(R.id.welcome_skip);
		mStartButton.setOnClickListener(this);
		mSkip.setOnClickListener(this);

		mViewPager.setAdapter(new GuideAdapter());
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.welcome_indicator);
		// setViewPager makes the indicator the pager's own page listener, which is why the
		// listener below is set on the indicator.
		indicator.setViewPager(mViewPager);
		// 白底页面上用绿色实心点表示当前页
		indicator.setFillColor(getResources().getColor(R.color.color_4cd864));
		indicator.setStrokeColor(getResources().getColor(R.color.color_9595));
		// The indicator forwards page events to this listener. Setting one directly on the pager
		// would replace the indicator's listener.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showStartButton(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The first page is not reported as a selection, so the controls are set for page 0 here.
		showStartButton(0);
	}

	private void showStartButton(int position) {
		// With three images, only position 2 counts as last.
		boolean last = position == PAGE_IMAGES.length - 1;
		mStartButton.setVisibility(last ? View.VISIBLE : View.GONE);
		mSkip.setVisibility(last ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mStartButton || v == mSkip) {
			goHome();
		}
	}

	/**
	 * 记下已看过引导页，进入首页
	 */
	private void goHome() {
		SharedPreferences shared = new SharedConfig(this).GetConfig();
		// commit writes synchronously, so the flag is stored before this activity goes away.
		shared.edit().putBoolean("First1", false).commit();
		startActivity(new Intent(this, HomeActivity.class));
		// The transition is set right after startActivity so it applies to this switch.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		// Finishing removes the guide from the back stack, so Back from home does not return here.
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated against the container for its layout params but not attached,
			// then added explicitly and returned as its own key.
			View page = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.welcome_page, container, false);
			((ImageView) page.findViewById(R.id.welcome_page_image)).setImageResource(PAGE_IMAGES[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
