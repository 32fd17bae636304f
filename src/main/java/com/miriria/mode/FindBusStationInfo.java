/*
 * One station with busstopName, latitude and longitude strings and a list of BusByStationData
 * entries.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.List;

public class FindBusStationInfo implements Serializable{
	
	public List<BusByStationData> busByStationDatas;
	public String busstopName;
	public String latitude;
	public String longitude;
	

}
