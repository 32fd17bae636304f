/*
 * Binds a list of string maps, one per project row, to the agencylist_item layout for an
 * AdapterView. The list passed to the constructor is kept by reference, and addData or refreshData
 * both change that list and set the mode flag mIndex before notifying the view. getView reads the
 * flag to pick which keys feed the row: mode 1 shows the quoted block and uses release_time, while
 * any other mode hides it and uses bidding_time. In both modes the closing date is the start time
 * moved forward by a day count through getDateStr.
 */
package com.miriria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miriria.zhqz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class AgencyAdapter extends BaseAdapter {
	/**
	 * Holds the caller's own list, so changes made by addData or refreshData are visible to
	 * whoever passed it in.
	 */
	private ArrayList<Map<String, String>> mList = null;
	private LayoutInflater mInflater;
	/**
	 * Row mode; stays 0 until addData or refreshData sets it, so rows drawn before then take the
	 * non-1 branch.
	 */
	private int mIndex;

	public AgencyAdapter(Context context, ArrayList<Map<String, String>> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call but is replaced by the tagged one when a recycled
		// row arrives.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.agencylist_item, null);		
			holder.quoteditem_ll=(LinearLayout)convertView.findViewById(R.id.quoteditem_ll);
			
			holder.BiddName = (TextView) convertView.findViewById(R.id.agency_item_biddingname);
			holder.Unit = (TextView) convertView.findViewById(R.id.agency_item_unit);
			holder.ReleaseTime = (TextView) convertView
					.findViewById(R.id.agency_item_releasetime);
			holder.ClosingDate = (TextView) convertView
					.findViewById(R.id.agency_item_closingdate);			
			holder.offerNum = (TextView) convertView
					.findViewById(R.id.agency_item_num);		
			holder.states = (TextView) convertView
					.findViewById(R.id.agency_item_state);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.BiddName.setText(mList.get(position).get("proj_name"));
		holder.Unit.setText(mList.get(position).get("unit_name"));
		
		int dayAddNum=0;
		String relTime="";
		String closDate="";
		
		// The mode is read at draw time, so it applies to every row, including rows added under an
		// earlier mode.
		if(mIndex==1){
			holder.quoteditem_ll.setVisibility(View.VISIBLE);			
			
			relTime = mList.get(position).get("release_time");
			holder.offerNum
			.setText("" + mList.get(position).get("offerNum"));
			holder.states.setText(mList.get(position).get("states"));

			// Integer.valueOf throws NumberFormatException if the value under ublicity_time is not
			// a whole number.
			dayAddNum=Integer.valueOf(mList.get(position).get("ublicity_time"));
			closDate = getDateStr(relTime, dayAddNum);
			
		}
		else{
			holder.quoteditem_ll.setVisibility(View.GONE);		
			
			relTime = mList.get(position).get("bidding_time");				
			String project_time = mList.get(position).get("project_time");			
			String time_type = mList.get(position).get("project_time_type");
			
			if(time_type.equals(""))
				dayAddNum=Integer.valueOf(project_time);
			else if(time_type.equals(""))
				dayAddNum=Integer.valueOf(project_time);
			else if(time_type.equals(""))
				dayAddNum=Integer.valueOf(project_time);				
			// dayAddNum stays 0 when none of the branches above match, so the closing date then
			// equals the start time reformatted.
			closDate = getDateStr(relTime, dayAddNum);
		}
		
		// The start time is shown exactly as received, while the closing date comes back in the
		// yyyy-MM-dd HH:mm:ss form from getDateStr.
		holder.ClosingDate.setText(closDate);
		holder.ReleaseTime.setText(relTime);
		
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	public String getDateStr(String day, int dayAddNum) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nowDate = null;
		try {
			nowDate = df.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The 24L makes the product a long; in int arithmetic 30 days would need 2,592,000,000 ms,
		// above the int limit of 2,147,483,647.
		Date newDate = new Date(nowDate.getTime() + dayAddNum * 24L * 60 * 60
				* 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(newDate);
	}

	class ViewHolder {
		LinearLayout quoteditem_ll;
		
		TextView BiddName;
		TextView Unit;
		TextView ReleaseTime;
		TextView ClosingDate;
		TextView offerNum;
		TextView states;

	}

	/**
	 * Appends data to the current rows and sets the mode for all of them, then logs the batch size
	 * and first row name before redrawing.
	 */
	public void addData(int index, ArrayList<Map<String, String>> data) {
		mIndex=index;
		mList.addAll(data);
		System.out.println("index: " + index + ", data: " + data.size() + ", "
				+ (mList.isEmpty() ? null : mList.get(0).get("proj_name")));
		notifyDataSetChanged();

	}

	/**
	 * Replaces every row with data, sets the mode and redraws; with an empty list the view empties
	 * and the log prints null for the name.
	 */
	public void refreshData(int index, ArrayList<Map<String, String>> data) {
		mIndex=index;
		mList.clear();
		mList.addAll(data);
		System.out.println("index: " + index + ", data: " + data.size() + ", "
				+ (mList.isEmpty() ? null : mList.get(0).get("proj_name")));
		notifyDataSetChanged();
	}
}
