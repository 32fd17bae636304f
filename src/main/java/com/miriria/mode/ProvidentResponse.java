/*
 * Wraps one ProvidentBaseResponse summary in data beside the status.
 */
package com.miriria.mode;

public class ProvidentResponse extends BaseResponse {

	private static final long serialVersionUID = -6037588030765643766L;
	
	public ProvidentBaseResponse data;

}
