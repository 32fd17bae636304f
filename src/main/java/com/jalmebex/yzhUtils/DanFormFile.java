/*
 * Holds one file part of a multipart upload: the field name, the file name, the content type, an
 * optional description, and either an open stream of the file or a byte array to send in its
 * place. The constructor settles everything, including opening the file, and the uploader then
 * reads it through the getters.
 */
package com.jalmebex.yzhUtils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 表单提交中的一个文件（multipart/form-data的一个文件部分），由DanHttpRequester上传
 */
public class DanFormFile {
	private static final String TAG = "DanFormFile";
	// 没有指定且无法从文件名判断时的内容类型
	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

	// 文件名
	private String fileName;
	// 文件
	private File file;
	// 文件的输入流，构造时打开，上传时读完并关闭
	private InputStream inStream;
	// 没有输入流时上传的数据
	private byte[] data;
	// 表单字段名
	private String parameterName;
	// 文件描述，作为imageDesc字段一起提交
	private FileDesc fileDesc;
	// 内容类型
	private String contentType;

	/**
	 * @param fileName 文件名
	 * @param file 要上传的文件
	 * @param parameterName 表单字段名
	 * @param fileDesc 文件描述，可以为null
	 * @param contentType 内容类型，为null时按文件名判断（如image/jpeg），判断不出时用application/octet-stream
	 */
	public DanFormFile(String fileName, File file, String parameterName, FileDesc fileDesc,
			String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.fileDesc = fileDesc;
		// Without a given type, the lookup uses fileName and falls back to the File's own name
		// only when fileName is null.
		if (contentType == null) {
			contentType = URLConnection.guessContentTypeFromName(
					fileName != null ? fileName : (file != null ? file.getName() : null));
		}
		this.contentType = contentType != null ? contentType : DEFAULT_CONTENT_TYPE;
		// 文件打不开时没有输入流，上传一个空的文件部分
		this.data = new byte[0];
		if (file != null) {
			try {
				this.inStream = new FileInputStream(file);
				// Cleared so that the uploader sends the stream rather than the empty array.
				this.data = null;
			} catch (FileNotFoundException e) {
				Log.e(TAG, "cannot open " + file, e);
			}
		}
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public byte[] getData() {
		return data;
	}

	public String getParameterName() {
		return parameterName;
	}

	public FileDesc getFileDesc() {
		return fileDesc;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * 文件描述：isNeed()为true时，toString()的文字作为imageDesc字段提交
	 */
	public static class FileDesc {
		private String desc;
		private boolean need;

		/**
		 * desc may be null, and toString then returns null.
		 */
		public FileDesc(String desc, boolean need) {
			this.desc = desc;
			this.need = need;
		}

		public boolean isNeed() {
			return need;
		}

		@Override
		public String toString() {
			return desc;
		}
	}
}
