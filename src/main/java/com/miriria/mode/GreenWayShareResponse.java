/*
 * Carries one ShareData record behind the status. Its distance is a double and money is an int.
 * Sport time, speed, step, calorie and percent stay strings beside title, image and shareUrl.
 */
package com.miriria.mode;

import java.io.Serializable;

public class GreenWayShareResponse extends BaseResponse {

	private static final long serialVersionUID = 7490038146937723164L;
	
	public class ShareData implements Serializable{
		private static final long serialVersionUID = -6879422913371350048L;
		
		public double distance;
		public String image;
		public String title;
		public int money;
		public String sportTime;
		public String percent;
		public String step;
		public String speed;
		public String calorie;
		public String shareUrl;
	}
	
	public ShareData data;

}
