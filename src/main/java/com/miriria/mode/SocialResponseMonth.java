/*
 * Wraps one SocialResponseMonthInfo in data beside the status.
 */
package com.miriria.mode;

public class SocialResponseMonth extends BaseResponse {

	private static final long serialVersionUID = -7811308326532934576L;
	
	public SocialResponseMonthInfo data;

}
