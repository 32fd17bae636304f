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
 * Rows of a project owner's biddings (getAllBiddByUserId): the bidding title and its state. The
 * caller opens the detail from the row's unid.
 */
public class ProjectOwnerAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> mList = null;
	private LayoutInflater mInflater;

	public ProjectOwnerAdapter(Context context, ArrayList<Map<String, String>> list) {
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
			convertView = mInflater.inflate(R.layout.projectowner_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.projectowner_item_title);
			holder.states = (TextView) convertView.findViewById(R.id.projectowner_item_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = mList.get(position);
		holder.title.setText(item.get("title"));
		holder.states.setText(item.get("states"));
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView states;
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
