/*
 * Models the greenway route list reply: data holds one coordinate file address for the whole list
 * plus the routes, and each route carries its own marker points in poiList. Every numeric value,
 * including distances, minutes, coordinates and trace times, arrives as a string and must be
 * parsed before any arithmetic.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 绿道线路列表（findGreenwayList）
 */
public class GreenWayListResponse extends BaseResponse {

	private static final long serialVersionUID = 3318064530127466291L;

	public GreenWayListData data;

	public static class GreenWayListData implements Serializable {
		private static final long serialVersionUID = -2279515734608136840L;

		/** 线路坐标文件的下载地址，每行一个“纬度,经度” */
		public String pointDataPath;
		/**
		 * One entry per route; the route coordinates sit in the single file named by
		 * pointDataPath, not in each entry.
		 */
		public List<GreenwayList> greenwayList;
	}

	/**
	 * 一条绿道线路
	 */
	public static class GreenwayList implements Serializable {
		private static final long serialVersionUID = 5104870718409236147L;

		public String id;
		public String name;
		/** 公里 */
		public String distance;
		/** 步行分钟 */
		public String walk;
		/** 骑行分钟 */
		public String bike;
		public String discription;
		/** 景点标签，以“，”分隔 */
		public String view;
		public String activityId;
		/** 鹰眼轨迹的实体名和起止时间（Unix秒） */
		public String entityName;
		public String traceBeginDate;
		public String traceEndDate;
		public List<PoiList> poiList;
	}

	/**
	 * 线路上的标记点；type为"1"的点在靠近时语音播报description
	 */
	public static class PoiList implements Serializable {
		private static final long serialVersionUID = -6019447305573853625L;

		public String title;
		public String type;
		public String latitude;
		public String longitude;
		public String description;
	}

}
