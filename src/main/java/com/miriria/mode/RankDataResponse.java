/*
 * Models a ranking reply: data holds a rankList of entries and a separate myRank. Both entry
 * shapes share name, photo, uid, pickname, a double totalDistance and an int rownum; MyRank also
 * has an id.
 */
package com.miriria.mode;

import java.util.List;

public class RankDataResponse extends BaseResponse {

	private static final long serialVersionUID = 1679450752975130882L;
	
	public class RankList{
		public String name;
		public String photo;
		public String uid;
		public double totalDistance;
		public String pickname;
		public int rownum;
	}
	
	public class MyRank{
		public String name;
		public String photo;
		public String id;
		public String uid;
		public double totalDistance;
		public String pickname;
		public int rownum;
	}
	
	public class Data{
		public List<RankList> rankList;
		public MyRank myRank;
	}
	public Data data;

}
