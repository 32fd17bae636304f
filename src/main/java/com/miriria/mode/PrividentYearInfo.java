/*
 * Loan summary with loanamount, loantime, loanBalance, principal and interest as doubles, and
 * lbeginDate, contractNO and repayMode as strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class PrividentYearInfo implements Serializable {
	private static final long serialVersionUID = 4737455421604016763L;
	public double loanamount;
	public double loantime;
	public double loanBalance;
	public String lbeginDate;
	public String contractNO;
	public double principal;
	public String repayMode;
	public double interest;
	
}
