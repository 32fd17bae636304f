/*
 * Shared constants: handler result codes used as msg.what, the response success code, a request
 * code, and merchant, app and key identifier strings.
 */
package com.miriria.base;

/**
 * 主要用于一些常量定义
 */
public class Constants {
	/* Handler */
	public static final int Handler_Success = 0;
	public static final int Handler_Failed = 1;
	public static final int Handler_Exception = 2;

	public static final String Response_Success = "200";

	public static final int ADD_BANK = 1;

	// 商户号
	public static final String MCH_ID = "YOUR_MCH_ID";

	public static final String APP_ID = "YOUR_APP_ID";

	public static final String API_KEY = "YOUR_API_KEY";
};
