/*
 * Returns a list of CommAboutMessageInfo entries in data beside the status.
 */
package com.miriria.mode;

import java.util.ArrayList;

public class CommAboutMessageResponse extends BaseResponse {
	private static final long serialVersionUID = 4982950816372201839L;
	public ArrayList<CommAboutMessageInfo> data;
}
