package com.miriria.mode;

import java.util.ArrayList;

public class SmonigassResponse extends BaseResponse {

	private static final long serialVersionUID = -132114072103522911L;
	
	public class Details{
		public String nd;
		public String name;
	}
	
	public class Pionts{
		public String address;
		public String date;
		public String id;
		public ArrayList<Details> details;
	}
	
	public class Process_response{
		public String result_code;
		public ArrayList<Pionts> pionts;
	}
	
	public class SmonigassData{
		public Process_response process_response;
	}
	
	/**
	 * Path is data.process_response.pionts, then details; every level may be null.
	 */
	public SmonigassData data;

}
