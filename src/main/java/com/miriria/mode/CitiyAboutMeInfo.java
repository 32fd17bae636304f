/*
 * One feedback post record with content, author, time and address fields. Praise and comment
 * counts are held as strings, images are a string list, and the isZhan flag starts false.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.List;

public class CitiyAboutMeInfo implements Serializable {
	private static final long serialVersionUID = -3123020105293132387L;
	
	public String photo;
	public String praiseNum;
	public String state;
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
