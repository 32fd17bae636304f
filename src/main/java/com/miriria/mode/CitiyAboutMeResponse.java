/*
 * Returns a list of CitiyAboutMeInfo posts in data beside the status.
 */
package com.miriria.mode;

import java.util.ArrayList;

public class CitiyAboutMeResponse extends BaseResponse {

	private static final long serialVersionUID = 7417346035169607304L;
	public ArrayList<CitiyAboutMeInfo> data;
	
}
