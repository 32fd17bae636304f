/*
 * Lets the user pick images from the device's MediaStore in a grid. A background query fills
 * allImages newest first, and each cell loads through DanUilManager, which must already be
 * initialised. In single mode a tap returns that path at once. In multi mode taps toggle entries
 * in selected up to maxSelect, and the right title button uploads them in one multipart POST,
 * appends the server's entries to the static arrayList and returns the local paths. arrayList
 * outlives each launch, so its size on entry reduces how many more images can be picked.
 */
package com.miriria.imgselect;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmebex.manager.DanUilManager;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.ImagesList;
import com.miriria.net.HttpUrl;
import com.miriria.net.MathsUtil;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

/**
 * 从相册（MediaStore 中的图片）选图。
 * <ul>
 * <li>select_count_mode = 0（单选，头像）：点一张图即返回 RESULT_OK，结果 select_result 为只含该图本地路径的
 * ArrayList&lt;String&gt;。</li>
 * <li>select_count_mode = 1（多选，最多 {@link #MAX_COUNT} 张，含 arrayList 里已有的）：点“完成”后把选中的图上传，
 * 服务器返回的每张图（filePath、fileUrl）加到静态的 {@link #arrayList} 里，再返回 RESULT_OK（select_result 为这些图的本地路径）。</li>
 * </ul>
 */
public class ImageSelectorActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	/** 多选时一共最多几张 */
	public static final int MAX_COUNT = 3;

	/** 多选模式下已选好并上传的图片，调用方读取、清空 */
	public static ArrayList<ImagesList> arrayList = new ArrayList<ImagesList>();

	private int mode;
	private int maxSelect;
	private final ArrayList<String> allImages = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private ImageAdapter adapter;
	private Button title_btn_L, title_btn_R;
	private TextView T_text, mEmpty;
	private ProgressDialogBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selector);
		setTranslucentStatus();
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
		// Computed once on entry by subtracting what the shared list already holds from MAX_COUNT.
		// Example: one image already uploaded leaves 2, shown as 完成(0/2); three or more leave 0,
		// so every tap shows the limit toast.
		maxSelect = Math.max(0, MAX_COUNT - arrayList.size());
		progressBar = ProgressDialogBar.createDialog(this);

		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("选择图片");
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		title_btn_R.setOnClickListener(this);
		// The done button serves only multi mode; INVISIBLE rather than GONE keeps its space in
		// the title bar.
		title_btn_R.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.INVISIBLE);
		updateDoneButton();

		mEmpty = (TextView) findViewById(R.id.image_selector_empty);
		GridView grid = (GridView) findViewById(R.id.image_selector_grid);
		adapter = new ImageAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions index allImages directly, because the adapter reads the same
				// list.
				onImageClick(allImages.get(position));
			}
		});
		loadImages();
	}

	/**
	 * 在后台查询 MediaStore 中的全部图片（新的在前）
	 */
	private void loadImages() {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> paths = new ArrayList<String>();
				Cursor cursor = null;
				try {
					// DATA holds the file path, and sorting by DATE_ADDED descending puts the
					// newest image first.
					cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED }, null,
							null, MediaStore.Images.Media.DATE_ADDED + " DESC");
					if (cursor != null) {
						int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						while (cursor.moveToNext()) {
							String path = cursor.getString(dataColumn);
							// Rows with a missing path, or whose file no longer exists, are
							// skipped, so every listed path points at a file.
							if (path != null && new File(path).exists()) {
								paths.add(path);
							}
						}
					}
				} catch (Exception e) {
					// On any failure the paths read so far are still returned, and the cursor is
					// closed either way.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return paths;
			}

			@Override
			protected void onPostExecute(ArrayList<String> paths) {
				// Runs on the main thread, so the list the adapter reads is replaced there and the
				// change is announced right after.
				allImages.clear();
				allImages.addAll(paths);
				adapter.notifyDataSetChanged();
				mEmpty.setVisibility(allImages.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	private void onImageClick(String path) {
		// Single mode returns a one-element list and finishes without touching selected or
		// uploading.
		if (mode == MODE_SINGLE) {
			ArrayList<String> result = new ArrayList<String>();
			result.add(path);
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_RESULT, result);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		// A second tap on a selected image removes it, and an add beyond maxSelect is refused with
		// a toast.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxSelect) {
			Toast.makeText(this, "最多只能选择" + MAX_COUNT + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			selected.add(path);
		}
		updateDoneButton();
		adapter.notifyDataSetChanged();
	}

	private void updateDoneButton() {
		title_btn_R.setText("完成(" + selected.size() + "/" + maxSelect + ")");
		// Disabled while nothing is selected.
		title_btn_R.setEnabled(!selected.isEmpty());
	}

	@Override
	public void onClick(View v) {
		if (v == title_btn_L) {
			finish();
		} else if (v == title_btn_R) {
			if (selected.isEmpty()) {
				return;
			}
			if (!hasNetWork()) {
				Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
				return;
			}
			// A copy is uploaded, so grid taps during the upload change neither the files sent nor
			// the paths returned.
			upload(new ArrayList<String>(selected));
		}
	}

	/**
	 * 把选中的图片一次上传（image1、image2…），成功后加入 arrayList 并返回
	 */
	private void upload(final List<String> paths) {
		// Token and version are read on the main thread before the task starts, and the task
		// captures them as final locals.
		final String token = new SettingPreferences(this).getTOKEN();
		final String version = MyApplication.getInstance().getAppVersionName(this);
		// The button stays disabled and the dialog stays shown while the request runs, so the
		// upload cannot be started twice; onPostExecute restores both.
		title_btn_R.setEnabled(false);
		progressBar.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = HttpUrl.UPLOAD;
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("token", token));
				nameValuePair.add(new BasicNameValuePair("version", version));
				nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(new Date().getTime())));
				// The list returned by MathsUtil.postEncryptionValuePair replaces the three plain
				// fields and is what gets sent.
				nameValuePair = MathsUtil.postEncryptionValuePair(url, nameValuePair);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);
				MultipartEntity mpEntity = new MultipartEntity();
				try {
					for (NameValuePair x : nameValuePair) {
						// A null value is sent as an empty string.
						mpEntity.addPart(x.getName(), new StringBody(x.getValue() == null ? "" : x.getValue(),
								Charset.forName("UTF-8")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < paths.size(); i++) {
					// Files are sent as image1, image2 and so on, in selection order, each
					// labelled image/jpeg.
					mpEntity.addPart("image" + (i + 1), new FileBody(new File(paths.get(i)), "image/jpeg"));
				}
				httpPost.setEntity(mpEntity);
				try {
					HttpResponse response = client.execute(httpPost);
					// Only a 200 status yields the body. Any other status or an I/O error returns
					// null, which onPostExecute reports as a network error.
					if (response.getStatusLine().getStatusCode() == 200) {
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The client is shut down on every path, so its connections are released.
					client.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				progressBar.dismiss();
				title_btn_R.setEnabled(true);
				if (result == null || "".equals(result)) {
					Toast.makeText(ImageSelectorActivity.this, "网络异常，检查网络", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					// The JSON body carries its own code field, and any value other than 200 shows
					// the server's message or a default.
					if (object.getInt("code") != 200) {
						Toast.makeText(ImageSelectorActivity.this, object.optString("message", "上传失败"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray images = object.getJSONObject("data").getJSONArray("images");
					// Each returned image becomes an ImagesList entry appended to the shared
					// static list, which the caller reads after RESULT_OK.
					for (int i = 0; i < images.length(); i++) {
						JSONObject image = images.getJSONObject(i);
						ImagesList info = new ImagesList();
						info.filePath = image.getString("filePath");
						info.fileUrl = image.getString("fileUrl");
						arrayList.add(info);
					}
					Intent data = new Intent();
					data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(paths));
					setResult(RESULT_OK, data);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ImageSelectorActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog is not left attached to the finished activity's window.
		progressBar.dismiss();
		super.onDestroy();
	}

	private class ImageAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.image_selector_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image_selector_item_image);
				holder.check = (TextView) convertView.findViewById(R.id.image_selector_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = allImages.get(position);
			DanUilManager.getLoader().displayImage("file://" + path, holder.image, DanUilManager.getOption());
			if (mode == MODE_MULTI) {
				holder.check.setVisibility(View.VISIBLE);
				boolean isSelected = selected.contains(path);
				holder.check.setSelected(isSelected);
				// The badge shows the 1-based order of selection: with selected = [a, b], b's cell
				// shows 2, and unselected cells show an empty, unselected badge.
				holder.check.setText(isSelected ? String.valueOf(selected.indexOf(path) + 1) : "");
			} else {
				holder.check.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView image;
		TextView check;
	}
}
