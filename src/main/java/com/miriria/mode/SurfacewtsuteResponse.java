/*
 * Models a point list reply: data wraps process_response, which holds result_code and a list of
 * Pionts. Coordinates are doubles, type is an int and the rest are strings, so unassigned numbers
 * read 0.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地表水状况监测
 */

public class SurfacewtsuteResponse extends BaseResponse {

	private static final long serialVersionUID = -525535492234000376L;

	public class Pionts implements Serializable {
		public double longitude;
		public String id;
		public String area;
		public double latitude;
		public String pollutant;
		public int type;
		public String address;
	}

	public class Process_response implements Serializable {
		public String result_code;
		public ArrayList<Pionts> pionts;
	}

	public class SurfacewtsuteData implements Serializable {
		public Process_response process_response;
	}

	public SurfacewtsuteData data;

}
