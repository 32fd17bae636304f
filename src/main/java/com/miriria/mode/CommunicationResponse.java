/*
 * Wraps a Communication payload in data beside the status.
 */
package com.miriria.mode;

/**
 * 沟通交流
 */

public class CommunicationResponse extends BaseResponse {

	private static final long serialVersionUID = -2824362056064385132L;
	
	public Communication data;

}
