/*
 * Returns a list of FindBusStationInfo stations in data beside the status.
 */
package com.miriria.mode;

import java.util.ArrayList;

public class FindBusStationResponse extends BaseResponse {
	private static final long serialVersionUID = -6749369418657290902L;
	
	public ArrayList<FindBusStationInfo> data;

}
