/*
 * Returns the list of AdvImagesInfo banners in data.
 */
package com.miriria.mode;

import java.util.List;

public class ResAdvImages extends BaseResponse {

	private static final long serialVersionUID = 7503129908766449975L;
	
	public List<AdvImagesInfo> data;

}
