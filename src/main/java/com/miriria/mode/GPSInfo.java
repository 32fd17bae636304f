/*
 * Holds a count string and a list of BusList entries.
 */
package com.miriria.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class GPSInfo implements Serializable{
	public String count;
	public ArrayList<BusList> busList;
}
