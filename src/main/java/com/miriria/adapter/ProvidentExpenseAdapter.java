/*
 * Lists account entries in the provident_expense_item layout, one row per ProvidentExpenseInfo,
 * showing the remark, an elapsed-time label built from dateTime, the signed amount and the
 * balance. The list is held by reference, so the caller changes rows by editing that list and
 * notifying the adapter.
 */
package com.miriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miriria.mode.ProvidentExpenseInfo;
import com.miriria.net.TimtPoint;
import com.miriria.zhqz.R;

import java.util.List;

public class ProvidentExpenseAdapter extends BaseAdapter {
	private List<ProvidentExpenseInfo> list;
	private Context context;

	public ProvidentExpenseAdapter(Context context,
			List<ProvidentExpenseInfo> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return list.size();
	}

	/**
	 * Recycles rows through the tagged holder, so the four text views are found only when a row is
	 * first inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.provident_expense_item, null);
			holder.insureType = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.dateTime = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.money = (TextView) convertView.findViewById(R.id.textView3);
			holder.balance = (TextView) convertView.findViewById(R.id.textView4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder.insureType.setText(list.get(position).remark);// 事件类型
		holder.dateTime.setText(TimtPoint.getTimeElapse(Long.valueOf(TimtPoint.toTimestamp(list.get(position).dateTime))));// 时间
		// The empty-string prefix converts the balance to text whatever its type, so setText
		// always gets a string.
		holder.balance.setText("" + list.get(position).balance);// 余额
		// A type of "0" marks money going out and gets a minus sign; every other type value is
		// shown with a plus.
		if (list.get(position).type.equals("0"))
			holder.money.setText("-" + list.get(position).money);// 消费
		else
			holder.money.setText("+" + list.get(position).money);

		return convertView;
	}

	class ViewHolder {
		TextView insureType;
		TextView dateTime;
		TextView money;
		TextView balance;
	}

}
