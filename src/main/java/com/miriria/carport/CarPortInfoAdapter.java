/*
 * Binds a list of CarPortInfo records to list rows: getView inflates or reuses a row, caches its
 * child views in a ViewHolder, and refreshData fills the title, distance, description and
 * free-space count. Each row's navigation area gets a click listener that, when the Baidu Map app
 * is installed, opens it with a driving route from the start point given to the constructor to
 * that record's coordinates, and otherwise shows a short toast. isAvailable tests installation by
 * scanning installed package names, and formatDouble is a standalone number formatter.
 */
package com.miriria.carport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.NaviParaOption;
import com.miriria.zhqz.R;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "SdCardPath", "ShowToast" })
public class CarPortInfoAdapter extends BaseAdapter{

	// Kept in the row's tag so findViewById runs only when a row is first inflated, not on every
	// scroll.
	class ViewHolder{
		TextView name;
		TextView distance;
		TextView num; 
		TextView price;
		TextView time;  
		LinearLayout toPlace;
	}
	
	// Held by reference, not copied, so getCount and getItem always see the caller's current list.
	private ArrayList<CarPortInfo> carPortInfos;
	private Context context;
	
	private LatLng fromLocation;
	public CarPortInfoAdapter(ArrayList<CarPortInfo> carPortInfos,String locationStr, Context context,LatLng fromLocation) {
		this.carPortInfos = carPortInfos;
		this.context = context;
		this.fromLocation=fromLocation;
	}

	

	@Override
	public int getCount() {
		return carPortInfos.size();
	}

	@Override
	public CarPortInfo getItem(int position) {
		return carPortInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_carportlist,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_carport_name);
			holder.distance = (TextView) convertView.findViewById(R.id.item_carport_distance); 
			holder.num = (TextView) convertView.findViewById(R.id.item_carport_num); 
			holder.time = (TextView) convertView.findViewById(R.id.item_carport_time);
			holder.toPlace = (LinearLayout) convertView.findViewById(R.id.tocarport);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		refreshData(holder, position);
		return convertView;
	}
	private void refreshData(ViewHolder holder, int position) {
		final CarPortInfo carPortInfo = getItem(position);
		holder.name.setText(carPortInfo.getTitle());
		final LatLng toLocation=new LatLng(carPortInfo.getLatitude(), carPortInfo.getLongitude());
		double dis=carPortInfo.getDistance();
		// Both branches round to whole units with HALF_UP, so 1500 becomes 1.5 and prints as 2km,
		// and 999.6 stays below the threshold and prints as 1000m.
		if (dis>=1000) {
			holder.distance.setText(String.format("%.0f",dis/1000)+"km");
		}else {
			holder.distance.setText(String.format("%.0f",dis)+"m");
		}
		holder.time.setText(carPortInfo.getC_discription());
		int count=carPortInfo.getC_available();
		// A negative count is clamped to zero before display.
		if (count<0) {
			count=0;
		}
		// Html.fromHtml colors the label grey and the count orange within one TextView.
		holder.num.setText(Html.fromHtml("<font color=#606060>空车位</font>   <font color=#f39800>"
				+ count + "</font>"));
		
		holder.toPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (carPortInfo.getTitle().length()>=5) {
					String title=carPortInfo.getTitle().substring(5, carPortInfo.getTitle().length());
				}
				NaviParaOption para = new NaviParaOption()
						.startPoint(fromLocation).endPoint(toLocation);
				
				double la1=fromLocation.latitude;
				double lon1=fromLocation.longitude;
				double la2=toLocation.latitude;
				double lon2=toLocation.longitude;
				// The app is launched only when its package is found among the installed ones.
				if (isAvailable(context, "com.baidu.BaiduMap")) {
					try {
						// Intent.getIntent parses this intent: URI, taking the bdapp scheme and
						// target package from the #Intent fragment; coordinates go in unrounded as
						// latitude,longitude pairs, and a malformed URI only prints a stack trace.
						Intent in=Intent.getIntent("intent://map/direction?"
								+ "origin="+la1+","+lon1+"&destination="+la2+","+lon2+""
								+ "&mode=driving"
								+ "&region="+"衢州市"
								+ "&src=yourCompanyName|yourAppName"
								+ "#Intent;"
								+ "scheme=bdapp;package=com.baidu.BaiduMap;end");
		                // NEW_TASK lets startActivity work when the context is not an Activity.
		                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                context.startActivity(in);
					} catch (BaiduMapAppNotSupportNaviException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, "未检测到手机百度地图", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	// Matching is exact on the package name, and the result is false if the package manager
	// returns a null list, since packageNames then stays empty.
	public static boolean isAvailable(Context context, String packageName){
		//获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		//获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		//用于存储所有已安装程序的包名
		List<String> packageNames = new ArrayList<String>();
		//从packageInfos中将包名逐一取出，存入packageNames中
		if(packageInfos != null){
			for(int i = 0; i < packageInfos.size(); i++){
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(packageName);
	}
	
	
	 // Formats to two decimals and drops them for whole numbers: 3.0 gives 3.00 and then 3, and
	 // 2.5 gives 2.50.
	 public static String formatDouble(Double num){
	        DecimalFormat df = new DecimalFormat("0.00");
	        String nums = df.format(num);
	        // The test uses the raw value, not the rounded text, so 2.999 prints as 3.00 with its
	        // decimals kept.
	        if (num%1 == 0) {
	            nums = nums.substring(0,nums.indexOf("."));
	        }
	        return nums;
	    }
	
}
