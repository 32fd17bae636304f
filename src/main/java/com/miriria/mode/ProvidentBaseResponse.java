/*
 * Account summary used as ProvidentResponse.data; it does not extend BaseResponse. It holds
 * wagebase, unitpay, personpay, money and totalMoney as doubles and its other fields as strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class ProvidentBaseResponse implements Serializable {
	private static final long serialVersionUID = 3523503650371236974L;
	public String unit;
	public String status;
	public String idcard;
	public double wagebase;
	public String name;
	public double unitpay;
	public double personpay;
	public double money;
	public double totalMoney;
	
}
