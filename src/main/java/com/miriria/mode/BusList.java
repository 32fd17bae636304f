/*
 * One bus entry made of an integer zdbh and a state string.
 */
package com.miriria.mode;

import java.io.Serializable;

public class BusList implements Serializable {
	private static final long serialVersionUID = 5451734486456343743L;

	public int zdbh;
	public String state;
}
