/*
 * Serializable record of a monthly total, the personal payment amount and the company name, each
 * kept as a string.
 */
package com.miriria.mode;

import java.io.Serializable;

public class unemployAccount implements Serializable {
	private static final long serialVersionUID = 5024668286321130823L;
	/**总额*/
	public String monthTotal;
	/**个人缴费金额*/
	public String person;
	/**公司名称*/
	public String company;
}
