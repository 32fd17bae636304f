/*
 * Returns a list of SocialExpenseInfo entries in data.
 */
package com.miriria.mode;

import java.util.List;

public class SocialExpenseResponse extends BaseResponse {
	private static final long serialVersionUID = -3083009529962935749L;
	public List<SocialExpenseInfo> data;
}
