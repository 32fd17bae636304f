/*
 * One recharge order result, with orderNo, orderId and money all held as strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class BusCardRechargeInfo implements Serializable {
	private static final long serialVersionUID = 7752712487647078172L;
	public String orderNo;
	public String orderId;
	public String money;
}
