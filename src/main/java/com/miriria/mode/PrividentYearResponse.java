package com.miriria.mode;

public class PrividentYearResponse extends BaseResponse {
	private static final long serialVersionUID = -8979927953724945606L;
	
	/**
	 * Single loan record; null until assigned.
	 */
	public PrividentYearInfo data;
}
