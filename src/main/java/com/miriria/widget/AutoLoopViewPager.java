/*
 * Wraps any adapter set on it in LoopPagerAdapter. The inner listener maps wrapped positions back
 * to real ones for the outer listener, and it snaps from the two extra edge pages to their real
 * twins. The overridden position and adapter methods translate in the same way. Auto-scrolling is
 * a chain of delayed MSG_SCROLL messages: each one calls scrollOnce and schedules the next while
 * isAutoScroll holds. Touch pauses the chain, and detaching from the window drops the pending
 * message. When the reflective scroller swap succeeds, DurationScroller stretches only the
 * animations that auto-scroll starts.
 */
package com.miriria.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动循环翻页的ViewPager。
 * <p>
 * 给它的适配器被包在首尾各多一页的循环适配器里（真实第0页之前是最后一页，最后一页之后是第0页），
 * 停在这两页上时不带动画跳回对应的真实页，所以向两个方向都能一直翻下去。
 * 对外（getAdapter、getCurrentItem、setCurrentItem、翻页监听，如CirclePageIndicator）
 * 看到的都是真实的适配器和页码。
 * startAutoScroll 之后每隔 setInterval 的时间自动翻到下一页，翻页动画时长乘以
 * setAutoScrollDurationFactor 的倍数；手指按下时暂停，抬起后重新计时。
 */
public class AutoLoopViewPager extends ViewPager {

	public static final int DEFAULT_INTERVAL = 1500;
	private static final int MSG_SCROLL = 0;

	private LoopPagerAdapter mLoopAdapter;
	/**
	 * This is kept here so that an adapter set later gets the same caching setting.
	 */
	private boolean mBoundaryCaching = false;
	private OnPageChangeListener mOuterPageChangeListener;

	private long interval = DEFAULT_INTERVAL;
	private double autoScrollFactor = 1.0;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private DurationScroller scroller;
	/**
	 * ScrollHandler runs on the main looper and holds this pager weakly, so queued messages do not
	 * keep a discarded pager alive.
	 */
	private final Handler handler;

	public AutoLoopViewPager(Context context) {
		super(context);
		handler = new ScrollHandler(this);
		init();
	}

	public AutoLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new ScrollHandler(this);
		init();
	}

	private void init() {
		// This goes through super because the override below only stores the outer listener; the
		// inner listener stays installed.
		super.setOnPageChangeListener(mInnerListener);
		setViewPagerScroller();
	}

	/**
	 * 用可调时长的Scroller替换ViewPager自带的
	 */
	private void setViewPagerScroller() {
		try {
			// The private mScroller field is replaced by reflection. If that fails, scroller is
			// null and the duration factor is ignored.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Interpolator interpolator = null;
			try {
				Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
				interpolatorField.setAccessible(true);
				// sInterpolator is static, so it is read with a null instance.
				interpolator = (Interpolator) interpolatorField.get(null);
			} catch (Exception e) {
				// 没有该字段时用默认插值器
			}
			scroller = new DurationScroller(getContext(), interpolator);
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	// ---------------------------------------------------------------- 循环

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (adapter == null) {
			mLoopAdapter = null;
			super.setAdapter(null);
			return;
		}
		mLoopAdapter = new LoopPagerAdapter(adapter);
		mLoopAdapter.setBoundaryCaching(mBoundaryCaching);
		super.setAdapter(mLoopAdapter);
		// When looping, the pager starts at inner page 1, which is real page 0.
		super.setCurrentItem(mLoopAdapter.toInnerPosition(0), false);
	}

	/**
	 * 返回真实的适配器（不是内部的循环适配器）
	 */
	@Override
	public PagerAdapter getAdapter() {
		return mLoopAdapter != null ? mLoopAdapter.getRealAdapter() : null;
	}

	/**
	 * 首尾两页离开屏幕时不销毁而是留着，跳回真实页时直接复用
	 */
	public void setBoundaryCaching(boolean flag) {
		mBoundaryCaching = flag;
		if (mLoopAdapter != null) {
			mLoopAdapter.setBoundaryCaching(flag);
		}
	}

	@Override
	public int getCurrentItem() {
		// With no adapter, this returns 0.
		return mLoopAdapter != null ? mLoopAdapter.toRealPosition(super.getCurrentItem()) : 0;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mLoopAdapter == null) {
			super.setCurrentItem(item, smoothScroll);
			return;
		}
		super.setCurrentItem(mLoopAdapter.toInnerPosition(item), smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		// It does nothing when already on that real page; otherwise it scrolls smoothly.
		if (getCurrentItem() != item) {
			setCurrentItem(item, true);
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterPageChangeListener = listener;
	}

	private final OnPageChangeListener mInnerListener = new OnPageChangeListener() {
		private float mPreviousOffset = -1;
		// Starting at -1 means the first selection is always reported. Later, a repeat of the same
		// real page, such as the snap from the extra page back to its twin, is not reported again.
		private float mPreviousPosition = -1;

		@Override
		public void onPageSelected(int position) {
			if (mLoopAdapter == null) {
				return;
			}
			int realPosition = mLoopAdapter.toRealPosition(position);
			if (mPreviousPosition != realPosition) {
				mPreviousPosition = realPosition;
				if (mOuterPageChangeListener != null) {
					mOuterPageChangeListener.onPageSelected(realPosition);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int realPosition = position;
			if (mLoopAdapter != null) {
				realPosition = mLoopAdapter.toRealPosition(position);
				// With 3 real pages the inner count is 5. When the pager rests on inner 4 (offset
				// 0 on two calls in a row), it jumps to inner 1, which is the same real page 0.
				if (positionOffset == 0 && mPreviousOffset == 0
						&& (position == 0 || position == mLoopAdapter.getCount() - 1)) {
					// 停在首尾的附加页上：不带动画地跳到对应的真实页
					AutoLoopViewPager.super.setCurrentItem(mLoopAdapter.toInnerPosition(realPosition), false);
				}
			}
			mPreviousOffset = positionOffset;
			if (mOuterPageChangeListener != null) {
				// While moving from the real last page toward real page 0, the outer listener gets
				// whole positions with zero offset: the last page until halfway, then 0. This way
				// an indicator does not slide across every page.
				if (mLoopAdapter != null && realPosition == mLoopAdapter.getRealCount() - 1) {
					// 从最后一页往第0页翻的过程
					if (positionOffset > .5) {
						mOuterPageChangeListener.onPageScrolled(0, 0, 0);
					} else {
						mOuterPageChangeListener.onPageScrolled(realPosition, 0, 0);
					}
				} else {
					mOuterPageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mLoopAdapter != null && state == SCROLL_STATE_IDLE) {
				int position = AutoLoopViewPager.super.getCurrentItem();
				int realPosition = mLoopAdapter.toRealPosition(position);
				// The idle state is a second place where the pager snaps off an extra edge page.
				// This covers flings that settle without two zero offsets in a row.
				if (position == 0 || position == mLoopAdapter.getCount() - 1) {
					AutoLoopViewPager.super.setCurrentItem(mLoopAdapter.toInnerPosition(realPosition), false);
				}
			}
			if (mOuterPageChangeListener != null) {
				mOuterPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	// ---------------------------------------------------------------- 自动翻页

	/**
	 * 开始自动翻页，第一次翻页在 interval 之后
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		// Calling this again restarts the countdown, because sendScrollMessage first drops any
		// pending message.
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(MSG_SCROLL);
	}

	/**
	 * 自动翻页的间隔（毫秒）
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * 自动翻页时翻页动画时长的倍数（手指滑动不受影响）
	 */
	public void setAutoScrollDurationFactor(double scrollFactor) {
		autoScrollFactor = scrollFactor;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Removing before sending keeps at most one MSG_SCROLL pending.
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, delayTimeInMills);
	}

	/**
	 * 翻到下一页（循环）
	 */
	void scrollOnce() {
		// Zero or one page means no loop pages, so there is nothing to scroll to.
		if (mLoopAdapter == null || mLoopAdapter.getRealCount() <= 1) {
			return;
		}
		int next = super.getCurrentItem() + 1;
		// If the pager still sits on the last extra page, this tick jumps to inner 1 without
		// animation instead of scrolling.
		if (next >= mLoopAdapter.getCount()) {
			next = mLoopAdapter.toInnerPosition(0);
			super.setCurrentItem(next, false);
			return;
		}
		if (scroller != null) {
			// The factor is raised only around this call and reset to 1 right after, so swipes
			// keep the normal duration.
			scroller.setScrollDurationFactor(autoScrollFactor);
		}
		super.setCurrentItem(next, true);
		if (scroller != null) {
			scroller.setScrollDurationFactor(1);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// A touch pauses only a running auto-scroll, and release resumes only what the touch
		// paused. A stop made by code is therefore not undone by touching.
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStopByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
			isStopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching resumes the schedule, because detaching removes the message but leaves
		// isAutoScroll set.
		if (isAutoScroll) {
			sendScrollMessage(interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(MSG_SCROLL);
		super.onDetachedFromWindow();
	}

	private static class ScrollHandler extends Handler {
		private final java.lang.ref.WeakReference<AutoLoopViewPager> pagerRef;

		ScrollHandler(AutoLoopViewPager pager) {
			super(Looper.getMainLooper());
			pagerRef = new java.lang.ref.WeakReference<AutoLoopViewPager>(pager);
		}

		@Override
		public void handleMessage(Message msg) {
			AutoLoopViewPager pager = pagerRef.get();
			// A message that arrives after stopAutoScroll does nothing. Otherwise the next scroll
			// is queued after each one, which makes the loop.
			if (pager != null && msg.what == MSG_SCROLL && pager.isAutoScroll) {
				pager.scrollOnce();
				pager.sendScrollMessage(pager.interval);
			}
		}
	}

	/**
	 * 时长可乘倍数的Scroller
	 */
	private static class DurationScroller extends Scroller {
		private double scrollFactor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		void setScrollDurationFactor(double scrollFactor) {
			this.scrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: a 600 ms scroll with factor 2.0 runs for 1200 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
		}
	}

	/**
	 * 首尾各多一页的循环适配器。内部页码 0 是真实的最后一页，getCount()-1 是真实的第0页。
	 */
	private static class LoopPagerAdapter extends PagerAdapter {
		private final PagerAdapter mAdapter;
		private final SparseArray<Object> mCached = new SparseArray<Object>();
		private boolean mBoundaryCaching;

		LoopPagerAdapter(PagerAdapter adapter) {
			mAdapter = adapter;
		}

		PagerAdapter getRealAdapter() {
			return mAdapter;
		}

		void setBoundaryCaching(boolean flag) {
			mBoundaryCaching = flag;
		}

		int getRealCount() {
			return mAdapter.getCount();
		}

		private boolean isLooping() {
			return getRealCount() > 1;
		}

		/**
		 * With realCount 3: inner 0 gives (−1) % 3 = −1, then 2; inner 4 gives 0; inner 2 gives 1.
		 * Without looping, positions pass through unchanged.
		 */
		int toRealPosition(int position) {
			int realCount = getRealCount();
			if (realCount == 0 || !isLooping()) {
				return position;
			}
			int realPosition = (position - 1) % realCount;
			if (realPosition < 0) {
				realPosition += realCount;
			}
			return realPosition;
		}

		int toInnerPosition(int realPosition) {
			return isLooping() ? realPosition + 1 : realPosition;
		}

		@Override
		public int getCount() {
			// Two extra pages are added only for 2 or more real pages, so 1 gives 1 and 0 gives 0.
			return isLooping() ? getRealCount() + 2 : getRealCount();
		}

		@Override
		public void notifyDataSetChanged() {
			// Cached boundary pages are dropped when data changes, so stale pages are not reused.
			mCached.clear();
			super.notifyDataSetChanged();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mAdapter.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mBoundaryCaching) {
				// A cached object is handed out once and removed, without calling the real
				// adapter.
				Object cached = mCached.get(position);
				if (cached != null) {
					mCached.remove(position);
					return cached;
				}
			}
			return mAdapter.instantiateItem(container, toRealPosition(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int realFirst = toInnerPosition(0);
			int realLast = toInnerPosition(getRealCount() - 1);
			// The cached pages are inner 1 and inner realCount, the real first and last pages,
			// keyed by inner position. The real adapter's destroyItem is not called for them.
			if (mBoundaryCaching && isLooping() && (position == realFirst || position == realLast)) {
				mCached.put(position, object);
			} else {
				mAdapter.destroyItem(container, toRealPosition(position), object);
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mAdapter.setPrimaryItem(container, toRealPosition(position), object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mAdapter.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mAdapter.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// The real adapter's answer is passed through unchanged, so POSITION_NONE and other
			// results refer to its own page keys.
			return mAdapter.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mAdapter.getPageTitle(toRealPosition(position));
		}
	}
}
