/*
 * Carries the token refresh reply: data bundles the replacement token, the fund account number and
 * the latest app version with its package link, all as strings.
 */
package com.miriria.mode;

import java.io.Serializable;

/**
 * user/getNewToken 的返回：新的令牌、公积金账号和最新版本信息
 */
public class NewTokenResponse extends BaseResponse {
	private static final long serialVersionUID = -2637711908349402816L;

	public static class NewTokenData implements Serializable {
		private static final long serialVersionUID = 4716430962528721107L;
		public String newToken;
		public String prfNo;
		public String apkLink;
		public String versionCode;
		public String versionName;
	}

	public NewTokenData data;

}
