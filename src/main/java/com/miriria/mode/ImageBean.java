/*
 * Wraps a single image address, web or local, passed in at construction for the image browser.
 */
package com.miriria.mode;

import java.io.Serializable;

/**
 * 图片浏览用的一张图片的地址（网址或本地路径）
 */
public class ImageBean implements Serializable {
	private static final long serialVersionUID = -5249863013178540651L;

	public String url;

	public ImageBean(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
