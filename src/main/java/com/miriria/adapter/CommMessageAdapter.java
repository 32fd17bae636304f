/*
 * Shows a list of message records in the commmessage_item layout, with a nickname, an elapsed-time
 * label, the message text, a feedback text and a round avatar per row. The list given to the
 * constructor is kept by reference. refreshData replaces its contents and addData appends to it,
 * each followed by notifyDataSetChanged so the view redraws from that same list.
 */
package com.miriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miriria.mode.CommAboutMessageInfo;
import com.miriria.net.TimtPoint;
import com.miriria.view.CircleImageView;
import com.miriria.zhqz.R;
import com.jalmebex.manager.DanUilManager;

import java.util.ArrayList;

public class CommMessageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private ArrayList<CommAboutMessageInfo> mList = null;
	private Context context;

	public CommMessageAdapter(Context context, ArrayList<CommAboutMessageInfo> list) {
		this.context = context;
		this.mList = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public int getCount() {
		return mList.size();
	}


	@Override
	public Object getItem(int position) {
		return null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}


	/**
	 * Views are looked up once per inflated row and cached in the tagged holder; recycled rows
	 * reuse it, and only the texts and image are set again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.commmessage_item,null);	
			holder.invest_icon = (CircleImageView) convertView.findViewById(R.id.invest_icon);
			holder.tv_textview1 = (TextView) convertView.findViewById(R.id.tv_textview1);
			holder.tv_textview2 = (TextView) convertView.findViewById(R.id.tv_textview2);				
			holder.tv_textview3 = (TextView) convertView.findViewById(R.id.tv_textview3);
			holder.tv_feedbackContent = (TextView) convertView.findViewById(R.id.tv_feedbackContent);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CommAboutMessageInfo info=mList.get(position);
		
		holder.tv_textview1.setText(info.nickname);			
		// The record's dateTime goes through TimtPoint.toTimestamp, then Long.valueOf, and the
		// resulting long is handed to TimtPoint.getTimeElapse for the label.
		holder.tv_textview2.setText(TimtPoint.getTimeElapse(Long.valueOf(TimtPoint.toTimestamp(info.dateTime))));
		
		// Concatenating with an empty string turns a null content into the text "null" instead of
		// passing null to setText.
		holder.tv_textview3.setText(""+info.content);		
		holder.tv_feedbackContent.setText(info.feedbackContent);
		// The avatar is loaded from the photo value into the circular view, with the loader and
		// display options taken from DanUilManager.
		DanUilManager.getLoader().displayImage(info.photo, holder.invest_icon,DanUilManager.getOption());

		return convertView;
	}
	
	class ViewHolder {
		CircleImageView invest_icon;
		TextView tv_textview1;
		TextView tv_textview2;
		TextView tv_textview3;
		
		TextView tv_feedbackContent;
	}
	
	/**
	 * Clears before adding, so afterwards the rows are exactly the contents of data.
	 */
	public void refreshData( ArrayList<CommAboutMessageInfo> data) {
		mList.clear();
		mList.addAll(data);
		notifyDataSetChanged();
	}
	
	public void addData( ArrayList<CommAboutMessageInfo> data) {
		mList.addAll(data);
		notifyDataSetChanged();
	}
}
