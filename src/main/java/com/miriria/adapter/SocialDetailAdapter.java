/*
 * Shows one month's social insurance deduction detail as a fixed list of 11 rows, all filled from
 * the SocialResponseMonthInfo given to the constructor. Row 0 is a summary with the month, the
 * paid status and the company, personal and overall totals. Five insurance types follow, each as a
 * header row at an odd position and then an amounts row at the next even position. getView picks
 * the layout and the binding by position alone.
 */
package com.miriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miriria.mode.SocialResponseMonthInfo;
import com.miriria.zhqz.R;

//社保扣缴情况的明细适配器
public class SocialDetailAdapter extends BaseAdapter {
	
	/**
	 * Holds the row most recently built by getView, which is then returned; it is reassigned on
	 * every call.
	 */
	private View layout;
	private Context context;
	/**
	 * Source of every value shown; getView reads its yearMonth, status, totals and five account
	 * objects, so it and those accounts must be non-null.
	 */
	private SocialResponseMonthInfo info;

	public SocialDetailAdapter(Context context, SocialResponseMonthInfo info) {
		super();
		this.context = context;
		this.info=info;
	}

	@Override
	public int getCount() {
		// 11 rows = 1 summary row + 5 insurance types × (header row + amounts row).
		return 11;
		 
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
	 * Summary rows fill the first five fields; amount rows fill the three _mA fields.
	 */
	class ViewHolder{
        TextView tv_month,tv_status,tv_total_company,tv_toatl_personal,tv_total;//第一个文本框
        TextView tv_month_mA,tv_company_mA,tv_personal_mA;

    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder and layout are created on each call and convertView is never read, so
		// rows are not recycled.
		ViewHolder holder=new ViewHolder();
		if (position==0) {
			layout=LayoutInflater.from(context).inflate(R.layout.socialdetail_list_item2, null);
			holder.tv_month=(TextView)layout.findViewById(R.id.money_title1);
			holder.tv_status=(TextView)layout.findViewById(R.id.tv_status);
			holder.tv_total_company=(TextView)layout.findViewById(R.id.tv_total_company);
			holder.tv_toatl_personal=(TextView)layout.findViewById(R.id.tv_toatl_personal);
			holder.tv_total=(TextView)layout.findViewById(R.id.tv_total);
		}else{
			// Odd positions are header rows carrying only a fixed title and no data from info.
			if (position==1||position==3||position==5||position==7||position==9) {
				layout=LayoutInflater.from(context).inflate(R.layout.socialdetail_list_item3, null);
				TextView mType=(TextView)layout.findViewById(R.id.tv_type);
				if (position==1) {
					mType.setText("医疗保险缴费情况");
				}else if(position==3){
					mType.setText("养老保险缴费情况");
				}else if(position==5){
					mType.setText("生育保险缴费情况");
				}else if(position==7){
					mType.setText("失业保险缴费情况");
				}else if (position==9) {
					mType.setText("工伤保险缴费情况");
				}
			}else{
				// Positions 2, 4, 6, 8 and 10 get the three-amount layout.
				layout=LayoutInflater.from(context).inflate(R.layout.socialdetail_list_item4, null);
				holder.tv_month_mA=(TextView)layout.findViewById(R.id.tv_month_mA);
				holder.tv_company_mA=(TextView)layout.findViewById(R.id.tv_company_mA);
				holder.tv_personal_mA=(TextView)layout.findViewById(R.id.tv_personal_mA);
			}
			
		}
		if (position==0) {
			// Keeps the text after the first "-", so a value shaped like year-07 gives "07"; with
			// no "-", indexOf returns -1 and the whole string is kept.
			String month=info.yearMonth.substring(info.yearMonth.indexOf("-")+1,info.yearMonth.length());
			holder.tv_month.setText(month+"月社保缴纳状态");
			// Only a status of "0" counts as paid; any other value shows as unpaid.
			if (info.status.equals("0")) {
				holder.tv_status.setText("已缴纳");
			}else{
				holder.tv_status.setText("未缴纳");
			}
			holder.tv_total_company.setText("¥"+info.companyTotal);
			holder.tv_toatl_personal.setText("¥"+info.personTotal);
			holder.tv_total.setText("¥"+info.total);
		}
		// Each amounts row shows the account named by the header just above it: 2 medical, 4
		// provideAccount, 6 bearAccount, 8 unemployAccount, 10 injuryAccount.
		if (position==2) {
			holder.tv_month_mA.setText("¥"+info.medicalAccount.monthTotal);
			holder.tv_company_mA.setText("¥"+info.medicalAccount.company);
			holder.tv_personal_mA.setText("¥"+info.medicalAccount.person);
		}else if (position==4) {
			holder.tv_month_mA.setText("¥"+info.provideAccount.monthTotal);
			holder.tv_company_mA.setText("¥"+info.provideAccount.company);
			holder.tv_personal_mA.setText("¥"+info.provideAccount.person);
		}else if (position==6) {
			holder.tv_month_mA.setText("¥"+info.bearAccount.monthTotal);
			holder.tv_company_mA.setText("¥"+info.bearAccount.company);
			holder.tv_personal_mA.setText("¥"+info.bearAccount.person);
		}else if (position==8) {
			holder.tv_month_mA.setText("¥"+info.unemployAccount.monthTotal);
			holder.tv_company_mA.setText("¥"+info.unemployAccount.company);
			holder.tv_personal_mA.setText("¥"+info.unemployAccount.person);
		}else if (position==10) {
			holder.tv_month_mA.setText("¥"+info.injuryAccount.monthTotal);
			holder.tv_company_mA.setText("¥"+info.injuryAccount.company);
			holder.tv_personal_mA.setText("¥"+info.injuryAccount.person);
		}
		return layout;
	}

}
