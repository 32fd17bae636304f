/*
 * Account holder record with name, idcard, photo, cardNo, ssfNo, grade and company, plus five
 * account fields, all held as strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class SocialGetInfo implements Serializable {
	private static final long serialVersionUID = 670047962629907143L;
	public String cardNo;
	public String idcard;
	public String photo;
	public String grade;
	public String company;
	public String unemployAccount;
	public String name;
	public String ssfNo;
	public String injuryAccount;
	public String medicalAccount;
	public String bearAccount;
	public String provideAccount;
	
}
