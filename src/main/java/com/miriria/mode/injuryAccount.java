/*
 * Serializable holder for a monthly total, a personal payment amount and a company name, all as
 * strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class injuryAccount implements Serializable {
	private static final long serialVersionUID = -2427294396003637045L;
	/**总额*/
	public String monthTotal;
	/**个人缴费金额*/
	public String person;
	/**公司名称*/
	public String company;
}
