/*
 * Holds the personal center reply: data exposes mobile, nickname, invitation code, account number
 * and photo through getters only, so the values come from deserialization by field name.
 */
package com.miriria.mode;

import java.io.Serializable;

/**
 * user/personalCenter 的返回：个人中心资料
 */
public class PersonalCenterResponse extends BaseResponse {
	private static final long serialVersionUID = 6203149785260381947L;

	public static class PersonalCenterData implements Serializable {
		private static final long serialVersionUID = -1418924386617630562L;
		private String mobile;
		private String nickname;
		private String invitationCode;
		private String prfNo;
		private String photo;

		public String getMobile() {
			return mobile;
		}

		public String getNickname() {
			return nickname;
		}

		public String getInvitationCode() {
			return invitationCode;
		}

		public String getPrfNo() {
			return prfNo;
		}

		public String getPhoto() {
			return photo;
		}
	}

	/**
	 * Null when the reply omits data.
	 */
	public PersonalCenterData data;

}
