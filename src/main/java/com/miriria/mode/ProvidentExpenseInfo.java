/*
 * One expense entry, with balance, money, type, remark and dateTime all held as strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class ProvidentExpenseInfo implements Serializable {
	private static final long serialVersionUID = -7357609653862983888L;
	public String balance;
	public String dateTime;
	public String money;
	public String type;
	public String remark;
	
}
