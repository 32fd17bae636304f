/*
 * Plain data holder for one bike station, filled through setters, whose identity is its uid. Two
 * objects with the same non-null uid are equal and hash alike, so sets and maps of stations drop
 * duplicates.
 */
package com.miriria.bike;

/**
 * 一个自行车网点（LBS 云检索结果中的一条）；同一 uid 视为同一网点。
 */
public class BikeInfo {

	private String uid;
	/** 总桩位数 */
	private int c_totalNum;
	private String title;
	private String address;
	private double longitude;
	private double latitude;
	/** 与检索中心的距离（米） */
	private double distance;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setC_totalNum(int c_totalNum) {
		this.c_totalNum = c_totalNum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An object with a null uid equals only itself, and hashCode falls back to the identity
		// hash to stay consistent with that.
		if (!(o instanceof BikeInfo) || uid == null) {
			return false;
		}
		return uid.equals(((BikeInfo) o).uid);
	}

	@Override
	public int hashCode() {
		return uid == null ? System.identityHashCode(this) : uid.hashCode();
	}
}
