/*
 * Models a news list reply: data holds messageList. Each MessageList item carries title,
 * description, details, image, typeName, publishDate and id strings, plus an integer praise.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsListResponse extends BaseResponse {

	private static final long serialVersionUID = 3245304050869633149L;
	
	public class MessageList implements Serializable{
		public String image;
		public String details;
		public String publishDate;
		public String id;
		public String title;
		public int praise;
		public String description;
		public String typeName;
	}
	
	public class NewsListData implements Serializable{
		public ArrayList<MessageList> messageList;
	}
	
	public NewsListData data;

}
