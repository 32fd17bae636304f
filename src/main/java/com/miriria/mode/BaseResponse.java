/*
 * Status base that most reply classes here extend.
 */
package com.miriria.mode;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	private static final long serialVersionUID = -8762499403957929314L;
	
	public int code;
	public String message;
	
	/**
	 * True only when code is exactly 200; a code that was never assigned stays 0 and gives false.
	 */
	public boolean isSuccess(){
		return 200 == code;
	}
	

}
