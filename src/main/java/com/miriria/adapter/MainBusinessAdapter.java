package com.miriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of an agency's main business (getAllBusinessByUserId): the approval matter it serves and
 * the department that handles it. Its rows are two texts from two keys of each map, so
 * {@link ProjectOwnerAdapter} reuses it with its own layout and keys.
 */
public class MainBusinessAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> mList = null;
	private LayoutInflater mInflater;
	private final int layout, firstId, secondId;
	private final String firstKey, secondKey;

	public MainBusinessAdapter(Context context, ArrayList<Map<String, String>> list) {
		this(context, list, R.layout.mainbusiness_item, R.id.mainbusiness_item_matter, "matter_name",
				R.id.mainbusiness_item_dept, "dept_name");
	}

	/** Rows of {@code layout}: the text {@code firstId} shows {@code firstKey}, {@code secondId} {@code secondKey}. */
	protected MainBusinessAdapter(Context context, ArrayList<Map<String, String>> list, int layout,
			int firstId, String firstKey, int secondId, String secondKey) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.layout = layout;
		this.firstId = firstId;
		this.firstKey = firstKey;
		this.secondId = secondId;
		this.secondKey = secondKey;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(layout, null);
			holder.first = (TextView) convertView.findViewById(firstId);
			holder.second = (TextView) convertView.findViewById(secondId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = mList.get(position);
		holder.first.setText(item.get(firstKey));
		holder.second.setText(item.get(secondKey));
		return convertView;
	}

	class ViewHolder {
		TextView first;
		TextView second;
	}

	public void addData(ArrayList<Map<String, String>> data) {
		mList.addAll(data);
		notifyDataSetChanged();
	}

	public void refreshData(ArrayList<Map<String, String>> data) {
		mList.clear();
		mList.addAll(data);
		notifyDataSetChanged();
	}
}
