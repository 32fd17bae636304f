/*
 * Carries a single govAffairLink string inside GovAffairsData, behind the BaseResponse status.
 */
package com.miriria.mode;

import java.io.Serializable;

public class GovAffairsResponse extends BaseResponse {

	private static final long serialVersionUID = -1405864248374179149L;
	
	public class GovAffairsData implements Serializable{
		public String govAffairLink;
	}
	
	public GovAffairsData data;

}
