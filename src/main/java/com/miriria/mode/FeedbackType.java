/*
 * One feedback type entry as an id and name string pair.
 */
package com.miriria.mode;

import java.io.Serializable;

public class FeedbackType implements Serializable {
	private static final long serialVersionUID = -5249367519996890426L;
	
	public String id;
	public String name;
}
