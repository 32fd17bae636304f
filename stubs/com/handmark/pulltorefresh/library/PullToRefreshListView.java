// Stand-in for handmark pull-to-refresh's PullToRefreshListView, written for this project: the
// pull-to-refresh wrapper around a ListView, inflatable from layouts. The pull indicators sit in
// the list's own header and footer rows, so item positions count one header row before the data.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's attributes (divider, selector, ...) style the list; the id, padding and
        // visibility stay with this wrapper.
        ListView list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        list.setPadding(0, 0, 0, 0);
        list.setVisibility(View.VISIBLE);
        return list;
    }

    @Override
    protected void placeIndicators(View startIndicator, View endIndicator) {
        ListView list = getRefreshableView();
        list.addHeaderView(rowFor(startIndicator), null, false);
        list.addFooterView(rowFor(endIndicator), null, false);
    }

    // A list row keeps its height even when hidden, so each indicator sits in a FrameLayout that
    // is empty-high while the indicator is gone.
    private FrameLayout rowFor(View indicator) {
        FrameLayout row = new FrameLayout(getContext());
        row.addView(indicator, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
