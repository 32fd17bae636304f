/*
 * Adds title, unid and states strings to the BaseResponse code and message.
 */
package com.miriria.mode;

public class AgencyOwnerListResponse extends BaseResponse {

	private static final long serialVersionUID = 3053978659179828485L;
	
	public String title;
	public String unid;
	public String states;

}
