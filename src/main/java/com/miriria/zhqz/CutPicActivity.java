/*
 * Lets the user cut a region out of a picture chosen elsewhere, upload it and return the server's
 * image records to the calling screen. onCreate loads the file named by the "PATH" extra into a
 * bitmap and hands it to the clip view. The save button writes the clipped bitmap to a cache file
 * and passes that path to sendPostPicture. An AsyncTask then posts the signed form fields and the
 * file as a multipart request. On a JSON code of 200 it fills arrayList, deletes the cache file
 * and finishes with result code 2 and the list as the "images" extra.
 */
package com.miriria.zhqz;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.headphoto.ClipImageLayout;
import com.miriria.headphoto.ImageTools;
import com.miriria.mode.ImagesList;
import com.miriria.net.MathsUtil;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.net.HttpUrl;

public class CutPicActivity extends BaseActivity implements View.OnClickListener {

	private ClipImageLayout mCutPicView;
	/**
	 * Static, so the last loaded bitmap is held at class level rather than per instance; onCreate
	 * assigns it and initView passes it to the clip view.
	 */
	public static Bitmap bitmap;

	List<ImagesList> arrayList = new ArrayList<ImagesList>();
	/**
	 * Cache folder under the external storage root; each save writes user_headimage.png here, so
	 * every save reuses the same file name.
	 */
	String PATH = Environment.getExternalStorageDirectory() + "/zhqz/cache";
	private String path;
	private SettingPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_pic);
		setTranslucentStatus();
		sp = new SettingPreferences(this);
		// May be null when the caller sends no "PATH" extra; the check below treats null like a
		// missing file.
		path = getIntent().getStringExtra("PATH");
		bitmap = ImageTools.convertToBitmap(path, 600, 600);// 路径加载图片
		// initView runs only when the path is non-empty, the file exists and decoding gave a
		// bitmap. Otherwise a load-failure toast is shown and the activity stays open with no
		// click listeners, so neither title button responds.
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			if (bitmap == null) {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			} else {
				initView();
			}
		} else {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		}

	}

	private void initView() {
		Button titleL = (Button) findViewById(R.id.cutpic_back);
		Button titleR = (Button) findViewById(R.id.cutpic_btn_save);
		titleL.setOnClickListener(this);
		titleR.setOnClickListener(this);
		mCutPicView = (ClipImageLayout) findViewById(R.id.cut_pic_view);
		mCutPicView.setBitmap(bitmap);
	}

	/**
	 * onClick事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cutpic_back:// 返回上一步
			finish();
			break;
		case R.id.cutpic_btn_save:// 保存图片
			// This local variable hides the static field and holds only the result of clip().
			Bitmap bitmap = mCutPicView.clip();
			String imgpath = PATH + "/user_headimage.png";
			File cacheDir = new File(PATH);
			// mkdirs also creates any missing parent folders; a failure of createNewFile below is
			// only printed, and the save and upload still go ahead.
			if (!cacheDir.exists())// 文件路径存在不
			{
				cacheDir.mkdirs();// 创建存放图片的文件夹路径
			}
			File imgFile = new File(imgpath);
			if (!imgFile.exists()) {
				try {
					imgFile.createNewFile();// 创建保存图片名称
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ImageTools.savePhotoToSDCard(bitmap, imgpath);// 保存图片
			// 调用发送图片方法
			sendPostPicture(imgpath);
			break;
		default:
			break;
		}
	}

	// 发送图片方法
	private void sendPostPicture(final String path) {
		// onPreExecute shows a progress dialog on the UI thread, doInBackground performs the POST,
		// and onPostExecute dismisses the dialog and handles the returned body.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			private ProgressDialogBar progressBar;

			protected void onPostExecute(String result) {
				if (progressBar != null) {
					progressBar.dismiss();
				}
				// An empty string comes back from doInBackground when the HTTP status is not 200
				// or the request threw, so both cases show the network-error toast.
				if (result != null && !"".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						String message = object.getString("message");
						// This is the code field inside the JSON body, separate from the HTTP
						// status. For example
						// {"code":200,"data":{"images":[{"filePath":"a","fileUrl":"b"}]}} adds one
						// ImagesList with filePath "a". Any other code shows the server's message
						// and keeps the screen open.
						if (code == 200) {
							JSONObject imageObject;
							JSONObject dataObject = object
									.getJSONObject("data");
							JSONArray jsonArray = dataObject
									.getJSONArray("images");

							for (int i = 0; i < jsonArray.length(); i++) {
								ImagesList info = new ImagesList();
								imageObject = jsonArray.getJSONObject(i);
								info.filePath = imageObject
										.getString("filePath");
								info.fileUrl = imageObject.getString("fileUrl");
								arrayList.add(info);
							}

							// The cache file is deleted only after success; after a failed upload
							// it stays on disk.
							File imgFile = new File(path);
							if (imgFile.exists()) {
								imgFile.delete();
							}
							Intent intent = new Intent();
							intent.putExtra("images", (Serializable) arrayList);
							// The caller receives result code 2 with the list under "images". A
							// JSONException is only printed, with no toast and no result.
							setResult(2, intent);
							finish();
						} else {
							Toast.makeText(CutPicActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(CutPicActivity.this, "网络异常，检查网络",
							Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				super.onPreExecute();
				if (CutPicActivity.this != null) {
					progressBar = ProgressDialogBar
							.createDialog(CutPicActivity.this);
				}
				progressBar.show();
			};

			@Override
			protected String doInBackground(Void... params) {
				// The token, the app version and the current time in milliseconds since the epoch
				// form the request fields. MathsUtil.postEncryptionValuePair returns the list that
				// is actually sent, replacing this one.
				String url = HttpUrl.UPLOAD;
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				Date date = new Date();
				long time = date.getTime();
				nameValuePair.add(new BasicNameValuePair("token", sp
						.getTOKEN()));
				nameValuePair.add(new BasicNameValuePair("version",
						MyApplication.getInstance().getAppVersionName(
								CutPicActivity.this)));
				nameValuePair.add(new BasicNameValuePair("timeStamp", String
						.valueOf(time)));
				nameValuePair = MathsUtil.postEncryptionValuePair(url,
						nameValuePair);// 加密
				// Default return value, which onPostExecute reads as a network failure.
				String code = "";
				HttpParams httpParameters = new BasicHttpParams();
				// Connect and read timeouts are each 30000 ms, that is 30 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpConnectionParams.setTcpNoDelay(httpParameters, true);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);
				MultipartEntity mpEntity = new MultipartEntity();
				String partName, partValue;
				// Each field becomes a UTF-8 text part; if one part fails to encode, only that
				// part is left out.
				for (NameValuePair x : nameValuePair) {
					partName = x.getName();
					partValue = x.getValue();
					try {
						mpEntity.addPart(partName, new StringBody(partValue,
								Charset.forName("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				String mimeType = "image/jpeg";
				File imgFile = new File(path);

				if (!imgFile.exists()) {
					Log.e("", "imgFile.exists()");
				}
				// The file is attached as the part "image1" with the MIME type image/jpeg.
				FileBody fb = new FileBody(imgFile, mimeType);
				mpEntity.addPart("image1", fb);
				httpPost.setEntity(mpEntity);

				try {
					HttpResponse response = client.execute(httpPost);
					// Only an HTTP 200 response returns its body. Any other status or a thrown
					// exception falls through to the empty string.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						String data = EntityUtils.toString(entity);
						return data;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return code;

			}
		};
		task.execute();
	}

	/**
	 * 侦听配置是否发生改变
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
