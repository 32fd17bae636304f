/*
 * Monthly record: five account fields are typed by classes with the same names as the fields,
 * while companyTotal, personTotal, total, status and yearMonth are strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class SocialResponseMonthInfo implements Serializable {

	private static final long serialVersionUID = 7575056613147442431L;
	
	public medicalAccount  medicalAccount;
	public String companyTotal;
	public String personTotal;
	public String status;
	public unemployAccount unemployAccount;
	public provideAccount provideAccount;
	public String total;
	public bearAccount bearAccount;
	public injuryAccount injuryAccount;
	public String yearMonth;

}
