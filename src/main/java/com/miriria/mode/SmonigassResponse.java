/*
 * Models a point list reply: data wraps process_response, which holds result_code and a list of
 * Pionts. Each point has address, date and id, plus a details list of nd and name string pairs.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class SmonigassResponse extends BaseResponse {

	private static final long serialVersionUID = -132114072103522911L;
	
	public class Details implements Serializable {
		public String nd;
		public String name;
	}
	
	public class Pionts implements Serializable {
		public String address;
		public String date;
		public String id;
		public ArrayList<Details> details;
	}
	
	public class Process_response implements Serializable {
		public String result_code;
		public ArrayList<Pionts> pionts;
	}
	
	public class SmonigassData implements Serializable {
		public Process_response process_response;
	}
	
	public SmonigassData data;

}
