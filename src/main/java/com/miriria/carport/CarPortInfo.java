/*
 * Holds one listing record (identifier, type, status, free-space count, price, description,
 * province, city, title, address, distance, coordinates and tags) behind plain getters and
 * setters, and lets it travel between Android components as a Parcelable. Only part of the state
 * survives a Parcel round trip: the full-state text, free count, description, address, distance,
 * longitude and latitude.
 */
package com.miriria.carport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field starts as null or zero until a setter runs, and the only constructor is the implicit
 * no-argument one, so the Creator below assigns fields directly.
 */
public class CarPortInfo implements Parcelable {
	private String uid;
	private int c_type;
	private String icon_style_id;
	private String c_status;
	private int c_available;
	private String c_fullstate;
	private double c_price;
	private String c_discription;
	private String province;
	private String city;
	private String title;
	private String addr;
	private double distance;
	private double longitude;
	private double latitude;
	private String tags;
	
	
	public String getUid() {
		return uid;
	}

	public int getC_type() {
		return c_type;
	}

	public String getIcon_style_id() {
		return icon_style_id;
	}

	public String getC_status() {
		return c_status;
	}

	public int getC_available() {
		return c_available;
	}

	public String getC_fullstate() {
		return c_fullstate;
	}

	public double getC_price() {
		return c_price;
	}

	public String getC_discription() {
		return c_discription;
	}

	public String getProvince() {
		return province;
	}

	public String getTitle() {
		return title;
	}

	public String getAddr() {
		return addr;
	}

	public double getDistance() {
		return distance;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setC_type(int c_type) {
		this.c_type = c_type;
	}

	public void setIcon_style_id(String icon_style_id) {
		this.icon_style_id = icon_style_id;
	}

	public void setC_status(String c_status) {
		this.c_status = c_status;
	}

	public void setC_available(int c_available) {
		this.c_available = c_available;
	}

	public void setC_fullstate(String c_fullstate) {
		this.c_fullstate = c_fullstate;
	}

	public void setC_price(double c_price) {
		this.c_price = c_price;
	}

	public void setC_discription(String c_discription) {
		this.c_discription = c_discription;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(c_fullstate);
		dest.writeInt(c_available);
		dest.writeString(c_discription);
		dest.writeString(addr);
		dest.writeDouble(distance);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
	}

	public static final Creator<CarPortInfo> CREATOR = new Creator<CarPortInfo>() {
		@Override
		public CarPortInfo createFromParcel(Parcel source) {
			// Fields that writeToParcel skips, such as uid, title, price and tags, stay null or
			// zero in the rebuilt copy.
			CarPortInfo cp=new CarPortInfo();
			cp.c_fullstate=source.readString();
			cp.c_available=source.readInt();
			cp.c_discription=source.readString();
			cp.addr=source.readString();
			cp.distance=source.readDouble();
			cp.longitude=source.readDouble();
			cp.latitude=source.readDouble();
			return cp;
		}

		@Override
		public CarPortInfo[] newArray(int size) {
			return new CarPortInfo[size];
		}
	};
}
