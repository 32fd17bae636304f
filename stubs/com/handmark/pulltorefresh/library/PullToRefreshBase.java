// Stand-in for handmark pull-to-refresh's PullToRefreshBase, written for this project: a vertical
// LinearLayout around a refreshable view. A drag down while the view is at its start, or up while
// it is at its end, allowed by the mode and longer than a set distance, starts a refresh and calls
// the OnRefreshListener; onRefreshComplete() ends it. pullFromStart()/pullFromEnd() do what such a
// drag does, for tests. The labels show in a small TextView at the end being pulled. The mode comes
// from the layout's ptrMode attribute, as in the library, else setMode(); by default the start.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends may be pulled. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** How far a drag must go, in dp, for its release to start a refresh. */
    private static final int PULL_DISTANCE_DP = 64;

    private static final int SIDE_NONE = 0;
    private static final int SIDE_START = 1;
    private static final int SIDE_END = 2;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final Labels startLabels;
    private final Labels endLabels;
    private final int touchSlop;
    private final int pullDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean refreshFromStart;
    private int pullSide = SIDE_NONE;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = Math.round(PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);
        int ptrMode = getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        if (attrs != null && ptrMode != 0) {
            TypedArray styled = context.obtainStyledAttributes(attrs, new int[] {ptrMode});
            mode = Mode.values()[styled.getInt(0, mode.ordinal())];
            styled.recycle();
        }

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        startLabels = new Labels(newIndicator(context), "下拉刷新", "松开刷新", "正在刷新…");
        endLabels = new Labels(newIndicator(context), "上拉加载更多", "松开加载更多", "正在加载…");
        placeIndicators(startLabels.view, endLabels.view);
    }

    /** Makes the view that is refreshed; called once, from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its start, so that a drag down may pull. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its end, so that a drag up may pull. */
    protected abstract boolean isReadyForPullEnd();

    /** Puts the two indicators in place; by default above and below the refreshable view. */
    protected void placeIndicators(View startIndicator, View endIndicator) {
        addView(startIndicator, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(endIndicator, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The FrameLayout holding the refreshable view. */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LabelsProxy(includeStart ? startLabels : null, includeEnd ? endLabels : null);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** True while a refresh runs that came from the start (the top); false for one from the end. */
    public boolean isHeadViewShowing() {
        return refreshing && refreshFromStart;
    }

    public void onRefreshComplete() {
        refreshing = false;
        startLabels.show(Labels.HIDDEN);
        endLabels.show(Labels.HIDDEN);
    }

    /**
     * Does what a completed drag down at the start does: if the mode allows it and no refresh
     * runs, starts a refresh from the start and calls the listener. Returns whether it started.
     */
    public boolean pullFromStart() {
        if (refreshing || !allowsStart()) {
            return false;
        }
        beginRefresh(true);
        return true;
    }

    /**
     * Does what a completed drag up at the end does: if the mode allows it and no refresh runs,
     * starts a refresh from the end and calls the listener. Returns whether it started.
     */
    public boolean pullFromEnd() {
        if (refreshing || !allowsEnd()) {
            return false;
        }
        beginRefresh(false);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullSide = SIDE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullSide == SIDE_NONE) {
                    pullSide = sideFor(event.getY() - downY);
                }
                break;
            default:
                break;
        }
        return pullSide != SIDE_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullSide = SIDE_NONE;
                return mode != Mode.DISABLED && !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (pullSide == SIDE_NONE) {
                    pullSide = sideFor(event.getY() - downY);
                }
                if (pullSide != SIDE_NONE) {
                    labelsFor(pullSide).show(pulledFarEnough(event.getY() - downY)
                            ? Labels.RELEASE : Labels.PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pullSide != SIDE_NONE) {
                    if (pulledFarEnough(event.getY() - downY)) {
                        beginRefresh(pullSide == SIDE_START);
                    } else {
                        labelsFor(pullSide).show(Labels.HIDDEN);
                    }
                }
                pullSide = SIDE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pullSide != SIDE_NONE) {
                    labelsFor(pullSide).show(Labels.HIDDEN);
                }
                pullSide = SIDE_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int sideFor(float dy) {
        if (refreshing || Math.abs(dy) <= touchSlop) {
            return SIDE_NONE;
        }
        if (dy > 0 && allowsStart() && isReadyForPullStart()) {
            return SIDE_START;
        }
        if (dy < 0 && allowsEnd() && isReadyForPullEnd()) {
            return SIDE_END;
        }
        return SIDE_NONE;
    }

    private boolean pulledFarEnough(float dy) {
        float distance = pullSide == SIDE_START ? dy : -dy;
        return distance >= pullDistance;
    }

    private boolean allowsStart() {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }

    private boolean allowsEnd() {
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
    }

    private Labels labelsFor(int side) {
        return side == SIDE_START ? startLabels : endLabels;
    }

    private void beginRefresh(boolean fromStart) {
        refreshing = true;
        refreshFromStart = fromStart;
        labelsFor(fromStart ? SIDE_END : SIDE_START).show(Labels.HIDDEN);
        labelsFor(fromStart ? SIDE_START : SIDE_END).show(Labels.REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private static TextView newIndicator(Context context) {
        TextView view = new TextView(context);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        return view;
    }

    /** The labels of one end and the TextView showing them. */
    private static final class Labels implements ILoadingLayout {
        static final int HIDDEN = 0;
        static final int PULL = 1;
        static final int RELEASE = 2;
        static final int REFRESHING = 3;

        final TextView view;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;
        private CharSequence lastUpdatedLabel;
        private int state = HIDDEN;

        Labels(TextView view, CharSequence pullLabel, CharSequence releaseLabel,
                CharSequence refreshingLabel) {
            this.view = view;
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
        }

        void show(int newState) {
            state = newState;
            if (state == HIDDEN) {
                view.setVisibility(View.GONE);
                return;
            }
            CharSequence text = state == PULL ? pullLabel
                    : state == RELEASE ? releaseLabel : refreshingLabel;
            if (lastUpdatedLabel != null && lastUpdatedLabel.length() > 0) {
                text = text + "\n" + lastUpdatedLabel;
            }
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
            show(state);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
            show(state);
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            show(state);
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
            show(state);
        }
    }

    /** Passes each label on to the chosen ends. */
    private static final class LabelsProxy implements ILoadingLayout {
        private final Labels start;
        private final Labels end;

        LabelsProxy(Labels start, Labels end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            if (start != null) {
                start.setLastUpdatedLabel(label);
            }
            if (end != null) {
                end.setLastUpdatedLabel(label);
            }
        }

        @Override
        public void setPullLabel(CharSequence label) {
            if (start != null) {
                start.setPullLabel(label);
            }
            if (end != null) {
                end.setPullLabel(label);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            if (start != null) {
                start.setRefreshingLabel(label);
            }
            if (end != null) {
                end.setRefreshingLabel(label);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            if (start != null) {
                start.setReleaseLabel(label);
            }
            if (end != null) {
                end.setReleaseLabel(label);
            }
        }
    }
}
