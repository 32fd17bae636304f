/*
 * Adds a data object to the BaseResponse status; its dataSupportList holds entries that each carry
 * a name, a description and an integer orders value.
 */
package com.miriria.mode;

import java.util.ArrayList;

public class AboutusDataResponse extends BaseResponse {
	private static final long serialVersionUID = 1791945497605051690L;

	public class DataSupportList {
		public String name;
		public String description;
		public int orders;
	}
	
	public class AboutusData {
		public ArrayList<DataSupportList> dataSupportList;
	}
	
	public AboutusData data;
	

}
