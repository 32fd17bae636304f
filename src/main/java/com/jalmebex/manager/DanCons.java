/*
 * Constant interface holding intent-extra keys, a page size of 10, and the status codes put on
 * responses.
 */
package com.jalmebex.manager;

/**
 * 
 * description:一些基本常量，定义成一个常量接口。在使用的时候继承就OK
 */
public interface DanCons {

	public static final String KEY_DATA = "KEY_DATA";
	public static final String KEY_INDEX = "KEY_INDEX";
	
	public static final int PAGE_COUNT = 10;
	
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FALSE = -1;
}
