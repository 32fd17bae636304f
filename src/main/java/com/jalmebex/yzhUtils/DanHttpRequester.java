/*
 * Sends a multipart/form-data POST from a background task and reports byte-level progress and the
 * reply text to a listener. startUpload stores the URL, text fields, files and listener on the
 * shared instance and starts an UploadFileAsyncTask, which copies those fields when it is created.
 * The task writes the text parts, then each file part as a header, its bytes and a CRLF, then the
 * closing delimiter, and reads the reply as UTF-8. The body length is computed first into the
 * static dataLength, which is both the Content-Length header and the max passed to onProgressing.
 */
package com.jalmebex.yzhUtils;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 使用方法startUpload()
 POST请求
 可以上传图片等文件，也可以只上传参数
 */
public class DanHttpRequester {
	//单例模式使用的全局变量
	private static DanHttpRequester request;
	//上传请求的URL地址
	private String uploadURL;
	//上传的文本数据内容
	private Map<String, String> params;
	//上传的图片数据
	private DanFormFile[] files;
	// 请求的数据长度
	private static int dataLength;
	//请求类型的定义
	public static final int UPLOAD_IMAGE = 0;
	public static final int UPLOAD_PARAMS = 1;
	//请求数据分界线
	final String BOUNDARY = "---------------------------7da2137580612";
	/**
	 * ENDLINE is written once after the last part and ends with -- and CRLF, which marks the end
	 * of the multipart body.
	 */
	final String ENDLINE = "-----------------------------7da2137580612--\r\n";
	//用于执行异步任务
	private UploadFileAsyncTask uploadFileAsyncTask;
	//用于存放请求监听器，用于请求时和请求完成时的接口回调
	private OnRequestListener onRequestListener;

	public DanHttpRequester() {}

	/**
	 * Creates one shared instance on first use; every caller of getInstance then shares the upload
	 * fields that startUpload overwrites.
	 */
	public static DanHttpRequester getInstance() {
		if (request == null) {
			request = new DanHttpRequester();
		}
		return request;
	}

	/**
	 * 开始上传,可以上传图片也可以只提交数据或者两个一起上传
	 *
	 * @param uploadURL
	 *            请求网络的URL
	 * @param params
	 *            请求参数，只是提交数据
	 * @param files
	 *            请求参数，上传的图片
	 * @param onRequestListener
	 *            请求监听
	 */
	public void startUpload(String uploadURL, Map<String, String> params, DanFormFile[] files,
			OnRequestListener onRequestListener) {
		this.params = params;
		this.files = files;
		this.uploadURL = uploadURL;
		this.onRequestListener = onRequestListener;

		// The task must be created after the four fields are set, because its field initializers
		// copy them at construction. It always runs the multipart path with UPLOAD_IMAGE, which
		// also copes with a null files array.
		this.uploadFileAsyncTask = new UploadFileAsyncTask();
		this.uploadFileAsyncTask.execute(UPLOAD_IMAGE);
	}

	/**
	 * 根据URL获取连接，用于上传文件等二进制流数据
	 *
	 * @param urlPath
	 * @throws IOException
	 */
	private HttpURLConnection getFileConn(String urlPath) throws IOException {
		URL url = new URL(urlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		// dataLength must already hold this request's body size, which is why post sets it before
		// calling this method; the header then matches the bytes written.
		conn.setRequestProperty("Content-Length", String.valueOf(dataLength));
		conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

		return conn;
	}

	/**
	 * 根据URL获取连接，用于上传文本型数据
	 *
	 * @param urlPath
	 * @throws IOException
	 */
	private HttpURLConnection getParamsConn(String urlPath) throws IOException {
		URL url = new URL(urlPath);
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * 拼接提交的数据内容，用于只上传文本型数据的请求时调用
	 *
	 * @param params
	 */
	private String createTextParams(Map<String, String> params) {
		return createTextParams(params, null);
	}

	/**
	 * 拼接提交的数据内容，用于上传图片和数据一起提交的情况
	 * @param params
	 * @param files
	 * @return 拼接好的文本实体，params为null时返回空字符串
	 */
	private String createTextParams(Map<String, String> params, DanFormFile[] files) {
		StringBuilder textEntity = new StringBuilder();
		// With null params an empty string is returned, so file descriptions are not written
		// either, even when a file asks for one.
		if (params == null) {
			return "";
		} else {
			for (Map.Entry<String, String> entry : params.entrySet()) {// 构造文本类型参数的实体数据
				textEntity.append("--");
				textEntity.append(BOUNDARY);
				textEntity.append("\r\n");
				textEntity
						.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n" + "\r\n");
				textEntity.append(entry.getValue());
				textEntity.append("\r\n");
			}
			if (files != null && files.length>0) {// 上传图片时的描述
				for (DanFormFile file : files) {
					// Each file whose description exists and reports isNeed adds one more text
					// part, always named imageDesc; the description object is appended through its
					// string form.
					if (file.getFileDesc() != null && file.getFileDesc().isNeed()) {
						textEntity.append("--");
						textEntity.append(BOUNDARY);
						textEntity.append("\r\n");
						//图片描述固定使用imageDesc作为key
						textEntity.append("Content-Disposition: form-data; name=\"" + "imageDesc" + "\"" + "\r\n" + "\r\n");
						textEntity.append(file.getFileDesc());
						textEntity.append("\r\n");
					}
				}
			}
			return textEntity.toString();
		}
	}

	/**
	 * 计算要上传的数据的总大小
	 *
	 * @param files
	 * @param textEntity
	 */
	private int computeUploadSize(DanFormFile[] files, String textEntity) {
		// Adds the size of the file parts to the text byte count; a null for either adds 0.
		int length = 0;
		if (files != null) {
			// 这个是计算图片数据+图片描述+数据分割线的长度
			length += computeFilesSize(files);
		}

		if (textEntity != null) {
			length += computeParamsSize(textEntity);
		}

		return length;
	}

	/**
	 * 计算文本实体的字节长度
	 *
	 * @param textEntity
	 */
	private int computeParamsSize(String textEntity) {
		// Uses the platform default charset, the same getBytes call post uses to write the text,
		// so the counted and written lengths agree.
		return textEntity.getBytes().length;
	}

	/**
	 * 计算文件数据的长度，包括文件数据的长度和数据分割线的长度
	 *
	 * @param files
	 */
	private int computeFilesSize(DanFormFile[] files) {
		int fileDataLength = 0;
		if (files != null) {
			for (DanFormFile uploadFile : files) {// 得到文件类型数据的总长度
				StringBuilder fileExplain = new StringBuilder();
				fileExplain.append("--");
				fileExplain.append(BOUNDARY);
				fileExplain.append("\r\n");
				fileExplain.append("Content-Disposition: form-data;name=\"" + uploadFile.getParameterName() + "\";" + "filename=\""
						+ uploadFile.getFileName() + "\"\r\n");
				fileExplain.append("Content-Type: " + uploadFile.getContentType() + "\r\n\r\n");
				// This CRLF stands for the line post writes after each file's data, so the header
				// counted here is two bytes longer than the one written before the data.
				fileExplain.append("\r\n");
				fileDataLength += fileExplain.toString().getBytes().length;
				// When a stream is given, its size comes from getFile, so the stream must yield
				// exactly that file's bytes for Content-Length to match. Otherwise the byte array
				// length is used, and a null array counts 0.
				if (uploadFile.getInStream() != null) {
					File img = uploadFile.getFile();
					if (img != null) {
						fileDataLength += img.length();
					}
				} else {
					byte[] data = uploadFile.getData();
					if (data != null) {
						fileDataLength += data.length;
					}
				}
			}
			return fileDataLength;
		}
		return fileDataLength;
	}

	public void setOnRequestListener(OnRequestListener onRequestListener) {
		this.onRequestListener = onRequestListener;
	}

	/**
	 * 请求监听接口
	 */
	public interface OnRequestListener {
		void onProgressing(int progress, int max);
		void onFinish(String result);
	}

	/**
	 * 在后台执行上传并回调进度和结果
	 */
	class UploadFileAsyncTask extends AsyncTask<Integer, Integer, String> {
		// 本次上传的数据在创建时取下，单例的字段会被下一次startUpload改写
		private final String uploadURL = DanHttpRequester.this.uploadURL;
		private final Map<String, String> params = DanHttpRequester.this.params;
		private final DanFormFile[] files = DanHttpRequester.this.files;
		private final OnRequestListener onRequestListener = DanHttpRequester.this.onRequestListener;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// Only UPLOAD_IMAGE and UPLOAD_PARAMS are handled. Any other code, or an
				// IOException, returns null, which reaches onFinish as the result.
				switch (params[0]) {
				case UPLOAD_IMAGE:
					return post(uploadURL, UploadFileAsyncTask.this.params, files);
				case UPLOAD_PARAMS:
					return post(uploadURL, UploadFileAsyncTask.this.params);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// AsyncTask runs this on the main thread after doInBackground, passing the reply text
			// or null.
			onRequestListener.onFinish(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The max is the static dataLength that the running post has just set.
			onRequestListener.onProgressing(values[0], dataLength);
		}

		private String post(String path, Map<String, String> params) throws IOException {
			String textEntity = createTextParams(params);
			// The text-only body is the text parts followed by ENDLINE, so progress jumps to the
			// text length and then to the full size.
			dataLength = textEntity.toString().getBytes().length + ENDLINE.getBytes().length;
			HttpURLConnection conn = getParamsConn(path);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(textEntity.toString().getBytes());
			publishProgress(textEntity.toString().getBytes().length);

			// 发送给服务器多项数据结束时，单独的结束标识
			outStream.write(ENDLINE.getBytes());
			publishProgress(dataLength);
			outStream.flush();
			outStream.close();

			return getResponse(conn);
		}

		private String post(String path, Map<String, String> params, DanFormFile[] files) throws IOException {
			int hasUploadLength = 0;
			int fileDataLength = computeFilesSize(files);
			String textEntity = createTextParams(params, files);
			int textLength = computeParamsSize(textEntity);
			// Example: 200 text bytes and one file with a 150-byte header and 3000 data bytes
			// count as 200 + (152 + 3000) + the ENDLINE length. Progress then reports 200, 350,
			// 1374, 2398, 3350 and 3352, and finally the same total as dataLength.
			dataLength = textLength + fileDataLength + ENDLINE.getBytes().length;
			HttpURLConnection conn = getFileConn(path);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(textEntity.toString().getBytes());
			hasUploadLength += textLength;
			publishProgress(hasUploadLength);// 返回进度
			if (files != null) {
				for (DanFormFile uploadFile : files) {
					StringBuilder fileEntity = new StringBuilder();
					fileEntity.append("--");
					fileEntity.append(BOUNDARY);
					fileEntity.append("\r\n");
					fileEntity.append("Content-Disposition: form-data;name=\"" + uploadFile.getParameterName() + "\";" + "filename=\""
							+ uploadFile.getFileName() + "\"\r\n");
					fileEntity.append("Content-Type: " + uploadFile.getContentType() + "\r\n\r\n");
					outStream.write(fileEntity.toString().getBytes());
					hasUploadLength += fileEntity.toString().getBytes().length;// 这是描述和分割信息数据
					publishProgress(hasUploadLength);// 返回进度
					if (uploadFile.getInStream() != null) {
						// The stream is read in chunks of at most 1024 bytes until it ends, each
						// chunk is reported as progress, and the stream is closed here afterwards.
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = uploadFile.getInStream().read(buffer, 0, 1024)) != -1) {
							outStream.write(buffer, 0, len);
							hasUploadLength += len;
							publishProgress(hasUploadLength);// 返回进度
						}
						uploadFile.getInStream().close();
					} else {
						outStream.write(uploadFile.getData(), 0, uploadFile.getData().length);
						hasUploadLength += uploadFile.getData().length;
						publishProgress(hasUploadLength);// 返回进度
					}
					// This CRLF ends the part before the next boundary or ENDLINE.
					outStream.write("\r\n".getBytes());
					hasUploadLength += "\r\n".getBytes().length;// 这是回车换行符号数据
					publishProgress(hasUploadLength);// 返回进度
				}
			}

			// 发送给服务器多项数据结束时，单独的结束标识
			outStream.write(ENDLINE.getBytes());
			hasUploadLength += ENDLINE.getBytes().length;
			publishProgress(hasUploadLength);
			outStream.flush();
			outStream.close();

			return getResponse(conn);
		}

		/**
		 * 获取和处理Response
		 *
		 * @param conn
		 * @throws IOException
		 */
		private String getResponse(HttpURLConnection conn) throws IOException {
			// HttpURLConnection throws an IOException here for an error status, and doInBackground
			// turns that into a null result.
			InputStream is = conn.getInputStream();// 必须调用该方法对conn进行初始化
			byte[] temp = new byte[1024];
			int len;
			// 用于得到流数据后，转成字符串数据
			ByteArrayBuffer buffer = new ByteArrayBuffer(5000);
			// The buffer grows past its 5000-byte start as needed. All bytes are gathered before
			// decoding, so multi-byte UTF-8 characters are never split across reads.
			while (-1 != (len = is.read(temp))) {
				buffer.append(temp, 0, len);
			}
			String response = new String(buffer.buffer(), 0, buffer.length(), "utf-8");
			is.close();
			return response;
		}
	}
}
