/*
 * One feedback post with text, time, author, image list, address, govComment, and praise and
 * comment counts as strings. The isZhan flag starts false. Its fields match CitiyAboutMeInfo
 * except that it has no state.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.List;

public class CommunicationInfo implements Serializable {

	private static final long serialVersionUID = -5910460295209377659L;
	
	public String photo;
	public String praiseNum;
	public String feedbackId;
	public String content;
	public String dateTime;
	public String govComment;
	public String nickname;
	public List<String> images;
	public String address;
	public String commentNum;
	public boolean isZhan = false;

}
