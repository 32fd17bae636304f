/*
 * Describes one uploaded image by its server-relative path and its access address; only filePath
 * has a getter.
 */
package com.miriria.mode;

import java.io.Serializable;

/**
 * 一张已上传的图片：服务器上的相对路径和访问地址
 */
public class ImagesList implements Serializable {
	private static final long serialVersionUID = 3356193025946452170L;

	public String filePath;
	public String fileUrl;

	public String getFilePath() {
		return filePath;
	}

}
