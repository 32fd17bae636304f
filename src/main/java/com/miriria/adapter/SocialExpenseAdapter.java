/*
 * Lists social insurance spending records, one row per SocialExpenseInfo. Rows are recycled: a
 * ViewHolder kept in the view's tag saves repeated findViewById calls. Each row shows the
 * insurance type, the transaction time converted by TimtPoint into elapsed-time text, the balance,
 * and the amount, which gets a "+" unless the record is an expense.
 */
package com.miriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miriria.mode.SocialExpenseInfo;
import com.miriria.net.TimtPoint;
import com.miriria.zhqz.R;

import java.util.List;

//社保消费记录的适配器
public class SocialExpenseAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Backs getCount and getItem and is read on every getView call, so it must be non-null.
	 */
	private List<SocialExpenseInfo> list;
	
	public SocialExpenseAdapter(Context context, List<SocialExpenseInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.size();
	}

	
	class ViewHolder{
		TextView insureType,dateTime,money,balance;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Only a newly inflated row needs its views looked up; a recycled row gets its holder back
		// from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.social_expense_record,null);
			holder.insureType=(TextView)convertView.findViewById(R.id.textView1);//险种类型
			holder.dateTime=(TextView)convertView.findViewById(R.id.textView2);//交易时间
			holder.money=(TextView)convertView.findViewById(R.id.textView3);//消费金额（白色大字）
			holder.balance=(TextView)convertView.findViewById(R.id.textView4);//账户余额
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Every bind below overwrites each field, so nothing from a recycled row's old record
		// stays on screen.
		holder.insureType.setText(list.get(position).insureType);
		// The result of TimtPoint.toTimestamp is parsed as a long. A non-numeric result throws
		// NumberFormatException.
		holder.dateTime.setText(TimtPoint.getTimeElapse(Long.valueOf(TimtPoint.toTimestamp(list.get(position).dateTime)).longValue()));
		holder.balance.setText("余额："+list.get(position).balance);
		// Records typed "支出" show the stored amount as is; any other type shows it with a leading
		// "+". A null type throws a NullPointerException.
		if (list.get(position).type.equals("支出")) {
			holder.money.setText(list.get(position).money);
		}else{
			holder.money.setText("+"+list.get(position).money);
		}
		return convertView;
	}

}
