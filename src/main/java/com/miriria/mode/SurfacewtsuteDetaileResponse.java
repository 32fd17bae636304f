/*
 * Models one detail reply: data wraps process_response, whose coordinates, area, date, pollutant,
 * type and address are all strings. An items list of name, nd and standard triples follows them.
 * Unlike SurfacewtsuteResponse.Pionts, coordinates and type here are strings, not double and int.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地表水检测详情
 */

public class SurfacewtsuteDetaileResponse extends BaseResponse {

	private static final long serialVersionUID = -555822157069427727L;
	

	public class Items implements Serializable {
		public String nd;
		public String name;
		public String standard;
	}
	
	public class Process_response implements Serializable {
		public String longitude;
		public String area;
		public String latitude;
		public String date;
		public String result_code;
		public String pollutant;
		public String id;
		public String address;
		public String type;
		public ArrayList<Items> items;
	}
	
	public class SurfacewtsuteDetaileData implements Serializable {
		public Process_response process_response;
	}
	
	public SurfacewtsuteDetaileData data;
	
}
