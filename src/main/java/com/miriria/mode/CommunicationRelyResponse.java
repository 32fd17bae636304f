/*
 * Wraps one CommunicationRely detail in data beside the status.
 */
package com.miriria.mode;

public class CommunicationRelyResponse extends BaseResponse {

	private static final long serialVersionUID = 5051877386847907943L;
	
	public CommunicationRely data;
	
}
