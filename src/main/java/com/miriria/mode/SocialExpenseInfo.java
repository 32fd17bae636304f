/*
 * One expense entry, with dateTime, money, balance, type and insureType all held as strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class SocialExpenseInfo implements Serializable {
	private static final long serialVersionUID = -4655675215319528270L;
	public String dateTime;
	public String money;
	public String balance;
	public String type;
	public String insureType;
	
}
