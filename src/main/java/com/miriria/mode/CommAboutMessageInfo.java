/*
 * One comment entry with its id, author, photo, text and time, plus feedbackId, feedbackContent
 * and commentUid strings.
 */
package com.miriria.mode;

import java.io.Serializable;

public class CommAboutMessageInfo implements Serializable {
	private static final long serialVersionUID = -291945215848796152L;
	public String dateTime;
	public String content;
	public String commentId;
	public String photo;
	public String nickname;
	public String commentUid;
	public String feedbackContent;
	public String feedbackId;

}
