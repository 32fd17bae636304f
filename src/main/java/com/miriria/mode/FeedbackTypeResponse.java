/*
 * Returns the list of FeedbackType entries in data beside the status.
 */
package com.miriria.mode;

import java.util.ArrayList;

public class FeedbackTypeResponse extends BaseResponse {
	private static final long serialVersionUID = -7370227421979921801L;
	
	public ArrayList<FeedbackType> data;

}
