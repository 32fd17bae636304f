/*
 * Supplies fixed item lookup (null item, zero id) so subclasses only provide count and view
 * building.
 */
package com.jalmebex.activity.adapter;

import android.widget.BaseAdapter;

/**
 * 必須要重写
 * 1:getView()
 */
public abstract  class DanBaseAdapter extends BaseAdapter{

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
