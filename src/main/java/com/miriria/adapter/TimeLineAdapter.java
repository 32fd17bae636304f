/*
 * Draws a bus route as a vertical timeline with one row per stop in mList. Each row shows the stop
 * name, the line segments above and below it, and bus icons for entries in mGpsdata.busList whose
 * zdbh matches the stop. The stop named busstopName is highlighted, and the shared field index
 * decides which drawables each row gets. getView updates index when it draws the named stop, so
 * the shading depends on the order rows are drawn. refreshData replaces all of this state and
 * redraws.
 */
package com.miriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.mode.BusLocationData;
import com.miriria.mode.GPSInfo;
import com.miriria.zhqz.R;

import java.util.ArrayList;

public class TimeLineAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<BusLocationData> mList;
	private GPSInfo mGpsdata;
	/**
	 * Position of the highlighted stop. Rows after it, at it and before it get different
	 * drawables. It is set by refreshData and reassigned in getView.
	 */
	private int index = 0;
	/**
	 * Stop name compared with each row's busstopName to choose the highlighted row.
	 */
	private String busstopName;

	public TimeLineAdapter(Context context,ArrayList<BusLocationData> data,GPSInfo gpsData,String busstopName) {
		mInflater = LayoutInflater.from(context);
		mList=data;
		mGpsdata=gpsData;
		this.busstopName=busstopName;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The new holder is thrown away when a recycled view supplies its tagged holder.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_timelinex, null);
			holder.bus1 = (ImageView) convertView.findViewById(R.id.bus_icon_1);
			holder.bus2 = (ImageView) convertView.findViewById(R.id.bus_icon_2);
			holder.busLine1 = (ImageView) convertView.findViewById(R.id.bus_line_1);
			holder.busLine2 = (ImageView) convertView.findViewById(R.id.bus_line_2);
			holder.busItem = (ImageView) convertView.findViewById(R.id.bus_item);
			holder.busStation = (TextView) convertView.findViewById(R.id.bus_station_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.busStation.setText(mList.get(position).busstopName);
		// The first row hides the line above it and the last row removes the line below it. Middle
		// rows reset all four views because a recycled row may still carry the first or last row's
		// settings. In every case both bus icons start hidden for the loop below.
		if(position==0){//第一段的时候
			holder.busLine1.setVisibility(View.INVISIBLE);
			holder.bus1.setVisibility(View.GONE);
			holder.bus2.setVisibility(View.GONE);
		}else if (position==mList.size()-1) {//最后一段的时候
			holder.busLine2.setVisibility(View.GONE);
			holder.bus1.setVisibility(View.GONE);
			holder.bus2.setVisibility(View.GONE);
		} else {
			holder.bus1.setVisibility(View.INVISIBLE);
			holder.bus2.setVisibility(View.INVISIBLE);
			holder.busLine1.setVisibility(View.VISIBLE);
			holder.busLine2.setVisibility(View.VISIBLE);
		}
		//显示车辆
		for (int j = 0; j < mGpsdata.busList.size(); j++) {
			if (mGpsdata.busList.get(j).zdbh==mList.get(position).zdbh) {
				// A bus whose state is "进站" shows the upper icon. Any other state shows the lower
				// icon, except on the last row.
				if (mGpsdata.busList.get(j).state.equals("进站")) {
					holder.bus1.setVisibility(View.VISIBLE);
				}else{
					if (position!=mList.size()-1) {
						holder.bus2.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// Matching the name moves index to this row, so the comparison below treats it as the
		// highlighted row.
		if (mList.get(position).busstopName.equals(busstopName)) {
			index = position;
			holder.busItem.setBackgroundResource(R.drawable.traffic_number_icon_6);
			holder.busStation.setTextColor(0xffeb6100);
		} else {
			holder.busItem.setBackgroundResource(R.drawable.traffic_number_icon_7);
			holder.busStation.setTextColor(0xff606060);
		}
		// Example with index 3: rows 0–2 get the _close item and line drawables, row 3 gets icon_6
		// with a _close upper line, and rows 4 and up get icon_7 with open lines.
		if (index < position) {
			holder.busItem.setBackgroundResource(R.drawable.traffic_number_icon_7);
			holder.busLine1.setBackgroundResource(R.drawable.traffic_number_icon_8);
			holder.busLine2.setBackgroundResource(R.drawable.traffic_number_icon_8);
		} else if (index == position) {
			holder.busItem.setBackgroundResource(R.drawable.traffic_number_icon_6);
			holder.busLine1.setBackgroundResource(R.drawable.traffic_number_icon_8_close);
			holder.busLine2.setBackgroundResource(R.drawable.traffic_number_icon_8);
		} else {
			holder.busItem.setBackgroundResource(R.drawable.traffic_number_icon_7_close);
			holder.busLine1.setBackgroundResource(R.drawable.traffic_number_icon_8_close);
			holder.busLine2.setBackgroundResource(R.drawable.traffic_number_icon_8_close);
		}
		return convertView;
	}

	/**
	 * Sets the stops, the bus positions, the highlighted position and stop name, then redraws all
	 * visible rows against them.
	 */
	public void refreshData(ArrayList<BusLocationData> data,GPSInfo gpsData, int position, String busStopname) {
		mList = data;
		mGpsdata = gpsData;
		// getView still overwrites this value when it draws a row whose name equals busStopname.
		index = position;
		busstopName = busStopname;
		notifyDataSetChanged();
	}

	/**
	 * Kept in each row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView bus1, bus2, busLine1, busLine2, busItem;
		TextView busStation;
	}

}
