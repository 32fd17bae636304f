/*
 * Carries fifteen link strings in BreakRulesData behind the BaseResponse status. Each is a plain
 * public field with no checks, so any link that is never assigned reads back null.
 */
package com.miriria.mode;

import java.io.Serializable;

public class BreakRulesResponse extends BaseResponse {

	private static final long serialVersionUID = 6119408235209396118L;
	
	public class BreakRulesData implements Serializable{
		public String breakRuleLink;
		public String driverScoreLink;
		public String busLink;
		public String navigationLink;
		public String electricityLink;
		public String busTicketLink;
		
		public String highSpeedBlockLink;
		public String constructLink;
		public String newChildLink;
		public String collegeEntranceLink;
		public String exitAndEntryLink;
		public String volunteerLink;
		public String domesticFlightLink;
		public String courtPublicLink;
		public String typhoonInfoLink;

	}
	
	public BreakRulesData data;

}
