/*
 * Returns a list of BusByStationData routes in data beside the status.
 */
package com.miriria.mode;

import java.util.ArrayList;

public class FindBusByStationResponse extends BaseResponse {
	private static final long serialVersionUID = -7413661757695193682L;
	
	public ArrayList<BusByStationData> data;

}
