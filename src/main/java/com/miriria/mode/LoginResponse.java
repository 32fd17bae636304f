/*
 * Wraps a LoginGetInfo token holder in data beside the status.
 */
package com.miriria.mode;

public class LoginResponse extends BaseResponse {
	private static final long serialVersionUID = 9089860042832378775L;
	
	public LoginGetInfo data;
	

}
