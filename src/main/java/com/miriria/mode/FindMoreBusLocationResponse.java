/*
 * Models the reply listing buses heading toward a stop; each MoreBusLocationData exposes its
 * fields only through getters, so their values come from deserialization by field name, such as
 * JsonUtil.fromJson.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 开往某站的车辆列表
 */
public class FindMoreBusLocationResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when the reply has no data key, so check it before iterating.
	 */
	public List<MoreBusLocationData> data;

	public static class MoreBusLocationData implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 距本站还有几站 */
		private String stationNum;
		/** 已经过的站点 */
		private String station;
		/** 时间 */
		private String time;
		/** 车牌 */
		private String licensePlate;
		/** 交通拥堵情况 */
		private String trafficJam;

		public String getStationNum() {
			return stationNum;
		}

		public String getStation() {
			return station;
		}

		public String getTime() {
			return time;
		}

		public String getLicensePlate() {
			return licensePlate;
		}

		public String getTrafficJam() {
			return trafficJam;
		}
	}
}
