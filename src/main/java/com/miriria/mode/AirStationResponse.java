/*
 * Models an air-monitoring list reply. Data wraps process_response, which holds a result_code
 * string and a list of Hbpinfo stations. Each station carries address, descriptions, id and
 * main_pol strings and an integer aqi.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 空气污染监测
 */

public class AirStationResponse extends BaseResponse{

	private static final long serialVersionUID = 1407597774930222764L;
	
	public class Hbpinfo implements Serializable {
		public String address;
		public String air_desc;
		public int aqi;
		public String id;
		public String level_desc;
		public String main_pol;
	}
	
	public class Process_response implements Serializable {
		public String result_code;
		public ArrayList<Hbpinfo> hbpinfo;
	}
	
	public class AirStationData implements Serializable {
		public Process_response process_response;
	}
	
	public AirStationData data;
	
	
	
	
	

}
