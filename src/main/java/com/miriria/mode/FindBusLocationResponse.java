/*
 * Returns the list of BusLocationData stations in data beside the status.
 */
package com.miriria.mode;

import java.util.ArrayList;

public class FindBusLocationResponse extends BaseResponse {
	
	private static final long serialVersionUID = 7347673343023791874L;
	
	public ArrayList<BusLocationData> data;

}
