/*
 * Returns a list of SportRecordData entries. Each entry holds ids, greenwayName, beginDate,
 * endDate, state and image, with distance, step, speed, calorie and sportTime all kept as strings.
 */
package com.miriria.mode;

import java.util.List;

public class SportRecordResponse extends BaseResponse {

	private static final long serialVersionUID = 1049410563158040180L;
	
	public class SportRecordData{
		public String sportTime;
		public String beginDate;
		public String calorie;
		public String greenwayName;
		public String speed;
		public String appUid;
		public String endDate;
		public String distance;
		public String step;
		public String activityId;
		public String greenwayId;
		public String id;
		public String state;
		public String image;
	}

	public List<SportRecordData> data;

}
