/*
 * Pairs the BaseResponse status with one BusCardRechargeInfo in data.
 */
package com.miriria.mode;

public class BusCardRechargeResponse extends BaseResponse {
	private static final long serialVersionUID = -7456327834736090609L;
	public BusCardRechargeInfo data;
}
