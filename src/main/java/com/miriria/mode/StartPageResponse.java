/*
 * Carries startpageList entries inside StartPageData, each with image, description, state and id
 * strings and an integer orders; the serialVersionUID here is public.
 */
package com.miriria.mode;

import java.util.ArrayList;

public class StartPageResponse extends BaseResponse {
	
	public static final long serialVersionUID = 8543464732151690499L;
	
	public class StartPageData{
		public ArrayList<StartpageList> startpageList;
	}
	
	public class StartpageList{
		public String image;
		public String description;
		public String state;
		public String id;
		public int orders;
	}
	
	public StartPageData data;
	
}
