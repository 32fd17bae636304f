/*
 * Wraps one SocialGetInfo record in data beside the status.
 */
package com.miriria.mode;

public class SocialResponse extends BaseResponse {
	private static final long serialVersionUID = 3637257200892516664L;
	
	public SocialGetInfo data;

}
