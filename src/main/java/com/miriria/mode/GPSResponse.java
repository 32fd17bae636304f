/*
 * Wraps one GPSInfo in data and declares no serialVersionUID of its own.
 */
package com.miriria.mode;

public class GPSResponse extends BaseResponse {
	public GPSInfo data;
}
