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
 * the department that handles it.
 */
public class MainBusinessAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> mList = null;
	private LayoutInflater mInflater;

	public MainBusinessAdapter(Context context, ArrayList<Map<String, String>> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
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
			convertView = mInflater.inflate(R.layout.mainbusiness_item, null);
			holder.matterName = (TextView) convertView.findViewById(R.id.mainbusiness_item_matter);
			holder.deptName = (TextView) convertView.findViewById(R.id.mainbusiness_item_dept);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = mList.get(position);
		holder.matterName.setText(item.get("matter_name"));
		holder.deptName.setText(item.get("dept_name"));
		return convertView;
	}

	class ViewHolder {
		TextView matterName;
		TextView deptName;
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
