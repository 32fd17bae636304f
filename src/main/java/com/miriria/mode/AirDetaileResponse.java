/*
 * Models an air-status detail reply. Data wraps process_response, which holds address, date,
 * descriptions, main_pol and an integer aqi. It also holds a list of Items, and each item carries
 * name, nd and standard strings.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 空气状况
 */

public class AirDetaileResponse extends BaseResponse {

	private static final long serialVersionUID = -4696127003223045209L;
	
	public class Items implements Serializable {
		public String name;
		public String nd;
		public String standard;
	}
	
	public class Process_response implements Serializable {
		public String result_code;
		public String address;
		public String date;
		public int aqi;
		public String level_desc;
		public String main_pol;
		public String air_desc;
		public String id;
		public ArrayList<Items> items;
	}
	public class AirDetaileData implements Serializable {
		public Process_response process_response;
	}
	
	public AirDetaileData data;
	
	
	

}
