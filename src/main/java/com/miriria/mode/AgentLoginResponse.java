/*
 * Carries a login reply: the BaseResponse status plus an AgentLoginData with userId,
 * telephoneNumber, LoginType and company registration fields, all held as strings.
 */
package com.miriria.mode;

public class AgentLoginResponse extends BaseResponse {

	private static final long serialVersionUID = -3429529583234278471L;
	
	public class AgentLoginData{
		public String userId;
		public String telephoneNumber;
		public String LoginType;
		public String CompanyName;
		public String CompanyType;
		public String CompanySerialNumber;
		public String CompanyAddress;
		public String CompanyScope;
		public String OrganizationNumber;
		public String CompanyRegOrg;
		public String CompanyRegNumber;
		
	}
	
	public AgentLoginData data;

}
