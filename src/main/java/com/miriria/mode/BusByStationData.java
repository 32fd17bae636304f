package com.miriria.mode;

import java.io.Serializable;

public class BusByStationData implements Serializable {
	
		public String route;//公交路线  
		public String busRoute;	//公交车编号  
		public String endStation;	//终点站  
		public String busXlbh;	//公交车编号/线路编号  
		public String count;	//公交车辆数  
		public String beginStation;	//起点站  
		public String beginTime;	//首班车时间  
		public String endTime;		//末班车时间  
		/**
		 * zdbh is a String here but an int in BusList and BusLocationData.
		 */
		public String zdbh;	//站点编号  
		public String busstopName;	//站点名称  
		public String routeDirection;	//线路方向  
		
	}
