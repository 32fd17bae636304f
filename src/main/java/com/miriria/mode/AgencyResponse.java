/*
 * Adds a single string data field to the BaseResponse status.
 */
package com.miriria.mode;

public class AgencyResponse extends BaseResponse{

	private static final long serialVersionUID = 3053978659179828485L;
	
	public String data;

}
