/*
 * Detail of one feedback post: its id, nickname, content, dateTime and images, plus a comments
 * list of CommunicationRelyInfo replies.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunicationRely implements Serializable {

	private static final long serialVersionUID = -2100595550453579332L;
	public String nickname;
	public ArrayList<CommunicationRelyInfo> comments;
	public String feedbackId;
	public String content;
	public String dateTime;
	public List<String> images;

}
