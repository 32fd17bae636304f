/*
 * Holds the reply describing one map marker: the fields inherited from BaseResponse plus a
 * MarkerDetail payload in data. MarkerDetail is a plain holder of the marker's values with
 * matching getters and setters. It performs no checks or conversions, so values come back exactly
 * as they were set.
 */
package com.miriria.zhqz.lbs;

import com.baidu.mapapi.model.LatLng;
import com.miriria.mode.BaseResponse;

public class MarkerDetailResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setData is called, so callers of getData must handle a missing payload.
	 */
	private MarkerDetail data;

	public MarkerDetail getData() {
		return data;
	}

	public void setData(MarkerDetail data) {
		this.data = data;
	}

	/**
	 * This is a non-static inner class, so an instance can only be created through an enclosing
	 * MarkerDetailResponse, as in response.new MarkerDetail().
	 */
	public class MarkerDetail {
		private String id;
		private String name;
		/** 编号 **/
		private String no;
		/** 管状态 空或者非空 **/
		private String fullState;
		/** 地址 **/
		private String location;
		/** 经度 **/
		private double log;
		/** 纬度 **/
		private double lat;
		/** 停车费 **/
		private float price;

		/** 本杆描述 **/
		private String discription;
		/** 本杆可用车位 **/
		private int available;
		/** 本杆总站位数 **/
		private String allPipeNum;
		/** 距离 **/
		private String distance;
		/** 已占用杆站位数 **/
		private String usedPipeNum;
		/** 路灯使用状态 **/
		private String useFlag;
		/** 网关 网络描述 **/
		private String netName;
		/** 网关描述 **/
		private String netAddress;

		/** 高峰时段 **/
		private String rushHour;

		/** 经纬度LatLng类型 **/
		private LatLng position;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNo() {
			return no;
		}

		public void setNo(String no) {
			this.no = no;
		}

		public String getFullState() {
			return fullState;
		}

		public String getLocation() {
			return location;
		}

		/**
		 * Coordinates that were never set read as 0.0 rather than null, so an absent value cannot
		 * be told apart from a real zero.
		 */
		public double getLog() {
			return log;
		}

		public double getLat() {
			return lat;
		}

		public float getPrice() {
			return price;
		}

		public String getDiscription() {
			return discription;
		}

		/**
		 * available is an int, while the total and used pipe counts are stored as text. Nothing in
		 * this class checks that they agree.
		 */
		public int getAvailable() {
			return available;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setFullState(String fullState) {
			this.fullState = fullState;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		/**
		 * The numeric coordinates and position are stored independently. Setting log or lat does
		 * not update position, so callers must keep both in step.
		 */
		public void setLog(double log) {
			this.log = log;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public void setPrice(float price) {
			this.price = price;
		}

		public void setDiscription(String discription) {
			this.discription = discription;
		}

		public void setAvailable(int available) {
			this.available = available;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public void setPosition(LatLng position) {
			this.position = position;
		}

		public LatLng getPosition() {
			return position;
		}

		public String getNetName() {
			return netName;
		}

		public String getNetAddress() {
			return netAddress;
		}

		/**
		 * Returned exactly as stored, so a caller that needs a number must parse it and handle
		 * text that is not numeric.
		 */
		public String getAllPipeNum() {
			return allPipeNum;
		}

		public String getUsedPipeNum() {
			return usedPipeNum;
		}

		public String getUseFlag() {
			return useFlag;
		}

		public void setNetName(String netName) {
			this.netName = netName;
		}

		public void setNetAddress(String netAddress) {
			this.netAddress = netAddress;
		}

		public String getRushHour() {
			return rushHour;
		}

		public void setRushHour(String rushHour) {
			this.rushHour = rushHour;
		}

		public void setAllPipeNum(String allPipeNum) {
			this.allPipeNum = allPipeNum;
		}

		public void setUsedPipeNum(String usedPipeNum) {
			this.usedPipeNum = usedPipeNum;
		}

		public void setUseFlag(String useFlag) {
			this.useFlag = useFlag;
		}

	}
}
