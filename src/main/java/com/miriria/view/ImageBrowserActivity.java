/*
 * Full-screen viewer for a list of ImageBean passed as the "images" extra, starting at the
 * "position" extra. A ViewPager shows one ImageView per image, loaded through DanUilManager, and
 * the page listener keeps a "n/total" counter current. Tapping any image finishes the activity.
 */
package com.miriria.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmebex.manager.DanUilManager;
import com.miriria.base.BaseActivity;
import com.miriria.mode.ImageBean;
import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图：images（List&lt;ImageBean&gt;）里的图片左右滑动切换，从第 position 张开始；点图片关闭
 */
public class ImageBrowserActivity extends BaseActivity {

	private List<ImageBean> images;
	private TextView mIndex;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_browser);

		Object extra = getIntent().getSerializableExtra("images");
		// Any extra that is not a List becomes an empty list, so getCount is 0 and the counter is
		// blank. The elements themselves are not checked.
		images = extra instanceof List ? (List<ImageBean>) extra : new ArrayList<ImageBean>();
		int position = getIntent().getIntExtra("position", 0);
		// An out-of-range start is reset to the first image: position 5 with 3 images opens image
		// 1.
		if (position < 0 || position >= images.size()) {
			position = 0;
		}

		mIndex = (TextView) findViewById(R.id.image_browser_index);
		ViewPager pager = (ViewPager) findViewById(R.id.image_browser_pager);
		pager.setAdapter(new BrowserAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(position, false);
		// The counter is set directly here so it is correct even if the pager reports no selection
		// for the starting page.
		showIndex(position);
	}

	private void showIndex(int position) {
		if (images.isEmpty()) {
			mIndex.setText("");
		} else {
			// The counter is 1-based: page index 1 of 5 shows "2/5".
			mIndex.setText((position + 1) + "/" + images.size());
		}
	}

	private class BrowserAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageBrowserActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			String url = images.get(position).getUrl();
			if (url != null && url.startsWith("/")) {
				url = "file://" + url;
			}
			DanUilManager.getLoader().displayImage(url, imageView, DanUilManager.getOption());
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The ImageView is both the page and its key object, which matches isViewFromObject.
			container.removeView((View) object);
		}
	}
}
