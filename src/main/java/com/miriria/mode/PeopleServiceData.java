/*
 * Holds a nearby-search result whose places can be passed between Android components. Only
 * ContentsBean is Parcelable, so the outer wrapper cannot itself go into a Parcel. Each place is
 * written to a Parcel and read back field by field in one fixed order.
 */
package com.miriria.mode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * LBS 云周边检索（便民服务）的结果：status 为 0 表示成功，contents 为检索到的地点。
 */
public class PeopleServiceData {

	private int status;
	private List<ContentsBean> contents;

	public int getStatus() {
		return status;
	}

	public List<ContentsBean> getContents() {
		return contents;
	}

	public static class ContentsBean implements Parcelable {
		/** [经度, 纬度] */
		private List<Double> location;
		private String tags;
		private String title;
		private String address;
		/** 距离（米） */
		private int distance;

		public ContentsBean() {
		}

		/**
		 * Must read in exactly the order writeToParcel writes: location list, tags, title,
		 * address, distance. Changing one side alone misaligns every later field.
		 */
		protected ContentsBean(Parcel in) {
			location = new ArrayList<Double>();
			in.readList(location, Double.class.getClassLoader());
			tags = in.readString();
			title = in.readString();
			address = in.readString();
			distance = in.readInt();
		}

		public List<Double> getLocation() {
			return location;
		}

		public String getTags() {
			return tags;
		}

		public String getTitle() {
			return title;
		}

		public String getAddress() {
			return address;
		}

		public int getDistance() {
			return distance;
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeList(location);
			dest.writeString(tags);
			dest.writeString(title);
			dest.writeString(address);
			dest.writeInt(distance);
		}

		public static final Creator<ContentsBean> CREATOR = new Creator<ContentsBean>() {
			@Override
			public ContentsBean createFromParcel(Parcel in) {
				return new ContentsBean(in);
			}

			@Override
			public ContentsBean[] newArray(int size) {
				return new ContentsBean[size];
			}
		};
	}
}
