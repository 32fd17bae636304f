/*
 * Holds an air-quality reply whose status sits in errNum and retMsg rather than in BaseResponse,
 * because it does not extend it; the details are in the nested RetData.
 */
package com.miriria.mode;

import java.io.Serializable;

public class AQIData implements Serializable {
	private static final long serialVersionUID = -2141874893414752681L;

	public class RetData {
		public int aqi;
		public String level;
		public String core;
		public String time;
		public String city;
	}

	public int errNum;
	public RetData retData;
	public String retMsg;
}
