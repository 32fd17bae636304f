/*
 * One entry of CommunicationRely.comments, holding commentId, nickname, photo, content, dateTime
 * and commentUid as strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class CommunicationRelyInfo implements Serializable {

	private static final long serialVersionUID = -6550904833292374730L;
	
	public String dateTime;
	public String commentId;
	public String content;
	public String nickname;
	public String photo;
	public String commentUid;

}
