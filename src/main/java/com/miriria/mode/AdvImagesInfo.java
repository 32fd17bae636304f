/*
 * One banner entry with image, description, url, bannerId and state strings, plus an integer
 * order.
 */
package com.miriria.mode;

import java.io.Serializable;

public class AdvImagesInfo implements Serializable {
	private static final long serialVersionUID = 2537545990704636797L;
	public String image;
	public String description;
	public int order;
	public String state;
	public String url;
	public String bannerId;
}
