/*
 * Returns a list of ProvidentExpenseInfo entries in data.
 */
package com.miriria.mode;

import java.util.List;

public class ProvidentExpenseResponse extends BaseResponse {
	private static final long serialVersionUID = 3860968672806174216L;
	public List<ProvidentExpenseInfo> data;
}
