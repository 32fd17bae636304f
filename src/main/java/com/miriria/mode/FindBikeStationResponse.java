/*
 * Carries a list of bike-station records behind the BaseResponse status. Unlike most classes here,
 * FineBikeStationData keeps its fields private behind get and set pairs, so other code reaches
 * them only through accessors. The element class is a non-static inner class. Creating one in code
 * therefore needs an enclosing FindBikeStationResponse, and serializing one also writes that
 * enclosing response.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.List;

public class FindBikeStationResponse extends BaseResponse {
	private static final long serialVersionUID = -5281625870266931921L;
	
	public List<FineBikeStationData> data;
	
	public class FineBikeStationData implements Serializable{
		
		/**
		 * Every value, counts and coordinates included, is a String; callers parse before any
		 * arithmetic, and a field never set reads back null.
		 */
		private String rushHours;
        public void setRushHours(String rushHours){
            this.rushHours = rushHours;
        }
        public String getRushHours(){
            return this.rushHours;
        }
        private String distance;
        public void setDistance(String distance){
            this.distance = distance;
        }
        public String getDistance(){
            return this.distance;
        }
        private String address;
        public void setAddress(String address){
            this.address = address;
        }
        public String getAddress(){
            return this.address;
        }
        private String returnNum;
        public void setReturnNum(String returnNum){
            this.returnNum = returnNum;
        }
        public String getReturnNum(){
            return this.returnNum;
        }
        /**
         * The field is spelled with a capital L while its accessors are getLatitude and
         * setLatitude, so field-based mapping sees Latitude and accessor-based mapping sees
         * latitude.
         */
        private String Latitude;
        public void setLatitude(String Latitude){
            this.Latitude = Latitude;
        }
        public String getLatitude(){
            return this.Latitude;
        }
        private String stationId;
        public void setStationId(String stationId){
            this.stationId = stationId;
        }
        public String getStationId(){
            return this.stationId;
        }
        private String longitude;
        public void setLongitude(String longitude){
            this.longitude = longitude;
        }
        public String getLongitude(){
            return this.longitude;
        }
        private String stationName;
        public void setStationName(String stationName){
            this.stationName = stationName;
        }
        public String getStationName(){
            return this.stationName;
        }
        private String bikeNum;
        public void setBikeNum(String bikeNum){
            this.bikeNum = bikeNum;
        }
        public String getBikeNum(){
            return this.bikeNum;
        }
	}
	

}
