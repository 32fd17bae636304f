/*
 * A list that adds pull-down refresh. init builds a zero-height TextView, wraps it in a
 * LinearLayout and adds that as a header that cannot be selected. onTouchEvent follows a drag that
 * starts at the top of the list and moves mState through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH
 * and REFRESHING. At each step it calls changeHeadView to set the header's text and height.
 * Releasing past mHeadHeight calls the listener, and onRefreshComplete must then be called to
 * collapse the header, since drags are ignored while refreshing.
 */
package com.miriria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：在列表顶部向下拖动，超过头部高度后松手即调用OnRefreshListener.onRefresh()，
 * 数据回来后调用onRefreshComplete()收起头部
 */
public class MyListView extends ListView {

	/** 刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0; // 头部收起
	private static final int PULL_TO_REFRESH = 1; // 下拉中，未到刷新距离
	private static final int RELEASE_TO_REFRESH = 2; // 已超过刷新距离，松手刷新
	private static final int REFRESHING = 3; // 正在刷新

	/** 手指移动距离与头部拉出高度之比 */
	private static final int RATIO = 2;

	private TextView mHeadView;
	private int mHeadHeight; // 刷新距离，也是刷新时头部的高度
	private int mState = DONE;
	private boolean mRecording; // 是否从列表顶部开始记录拖动
	private float mStartY;
	private OnRefreshListener mRefreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels: at a density of 2.0 this is 120 px, which is both the pull threshold
		// and the header height while refreshing.
		mHeadHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeadView = new TextView(context);
		mHeadView.setGravity(Gravity.CENTER);
		mHeadView.setTextSize(14);
		mHeadView.setText("下拉刷新");
		mHeadView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// ListView把高为0的头部当作wrap_content量，所以头部放在一个自适应高度的容器里
		LinearLayout head = new LinearLayout(context);
		head.addView(mHeadView);
		// 头部不可点击，要在setAdapter之前加入
		addHeaderView(head, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 刷新结束：收起头部
	 */
	public void onRefreshComplete() {
		mState = DONE;
		changeHeadView(0);
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// With no child laid out the list counts as being at the top; otherwise the first row must
		// not sit above the top padding.
		return first == null || first.getTop() >= getListPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isAtTop()) {
				mRecording = true;
				mStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower in the list starts recording once the list reaches the top,
			// measured from that point.
			if (!mRecording && isAtTop()) {
				mRecording = true;
				mStartY = ev.getY();
			}
			if (mRecording && mState != REFRESHING && mRefreshListener != null) {
				// Header pull is half the finger travel: a 300 px drag gives 150 px, which passes
				// a 120 px threshold.
				int offset = (int) ((ev.getY() - mStartY) / RATIO);
				if (offset > 0) {
					mState = offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeadView(offset);
					// Pins the list to its first row and consumes the move, so the list does not
					// scroll while the header grows.
					setSelection(0);
					return true;
				} else if (mState != DONE) {
					mState = DONE;
					changeHeadView(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold holds the header open until onRefreshComplete, while a
			// shorter pull collapses it; both consume the event.
			if (mState == RELEASE_TO_REFRESH) {
				mState = REFRESHING;
				changeHeadView(mHeadHeight);
				mRecording = false;
				mRefreshListener.onRefresh();
				return true;
			} else if (mState == PULL_TO_REFRESH) {
				mState = DONE;
				changeHeadView(0);
				mRecording = false;
				return true;
			}
			mRecording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 按状态设置头部文字，并把头部拉出height的高度
	 */
	private void changeHeadView(int height) {
		switch (mState) {
		case PULL_TO_REFRESH:
		case DONE:
			mHeadView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			mHeadView.setText("松开刷新");
			break;
		case REFRESHING:
			mHeadView.setText("正在刷新...");
			break;
		}
		ViewGroup.LayoutParams lp = mHeadView.getLayoutParams();
		// The wrapping container sizes to its content, so this height resizes the whole header
		// row.
		lp.height = height;
		mHeadView.setLayoutParams(lp);
	}

}
