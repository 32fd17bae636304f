/*
 * Abstract activity base that lets subclasses take a photo with the camera or pick one from the
 * gallery, then get it back as a shrunk bitmap and file. paiZhao builds a target path under
 * external storage and saves the name and path to SharedPreferences before launching the camera,
 * so onActivityResult can read them back if the activity was recreated. For a gallery pick, the
 * file path is looked up from the returned URI. Either way, ZoomBitmap.getSmallBitmap gets the
 * width from getImageWidth and returns a new path. That file is decoded and passed to showImage
 * and getImageFile.
 */
package com.jalmebex.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.jalmebex.base.DanRequestFragmentActivity;

import java.io.File;

/**
 * 这个类主要是为了简化处理照相、本地相薄等照片的功能。(实现可选和照相两个功能)。<br>
 * 使用ZoomBitmap获取图片，该方法进行了压缩的处理，所以，传递出的图片可能没有原图的精度。<br>
 * 
 * 使用方法：<br>
 * 继承BaseGetImageByLocal。<br>
 * 实现 getImageFile(File file)。在该方法中处理获取到的图片file<br>
 * 实现 showImage(Bitmap bitmap) 将获取到的图片显示<br>
 * 
 * 拍照或则选择相薄图片：<br>
 * 在相应的点击事件中执行 paiZhao()，xuanze()<br>
 */
public abstract class BaseGetImageByLocal extends DanRequestFragmentActivity {

	private static final String TAG = "BaseGetImageByLocal";

	/** 由子类重写以显示选择对话框 */
	public void showDialog() {

	}

	/**
	 * 照相 相片命名 存放目录&文件名 调用系统拍照
	 */
	public void paiZhao() {
		// 调用系统拍照
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		picName = ZoomBitmap.getImageName();
		// The path is external storage, then the project folder, then SUB_PATH_PAIZHAO followed
		// directly by picName.
		pathName = Environment.getExternalStorageDirectory() + "/"
				+ ZoomBitmap.PROJECT_NAME + "/" + SUB_PATH_PAIZHAO + picName;
		// Saved before the camera starts, because these fields may be gone by the time the result
		// returns.
		saveImageInfo();
		Log.e("MainActivity", "picName:" + picName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathName)));
		startActivityForResult(intent, PAI_ZHAO);
	}

	/**
	 * 相薄
	 */
	public void xuanze() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, XUAN_ZE);
	}

	/** 临时保存图片的信息 */
	private void saveImageInfo() {
		SharedPreferences sp = getSharedPreferences(LOAD_NAME,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(PATH_NAME, pathName);
		edit.putString(PIC_NAME, picName);
		// commit writes synchronously, so the values are stored before the camera activity is
		// launched.
		edit.commit();
	}

	/** 获取图片的名字，和路径。调用系统拍照时activity可能被释放，所以在这里重新为pathName和picName赋值 */
	private void getImageInfo() {
		SharedPreferences sp = getSharedPreferences(LOAD_NAME,
				Activity.MODE_PRIVATE);
		// An empty string comes back when nothing was saved.
		picName = sp.getString(PIC_NAME, "");
		pathName = sp.getString(PATH_NAME, "");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消拍照或选图时没有新图片，不把旧的或空的图片交出去
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PAI_ZHAO:
			Log.e(TAG, "------拍照的反馈------");
			getImageInfo();
			Log.e(TAG, "拍照的图片路径：pathName : " + pathName);
			if (picName != null || "".equals(picName)) {
				try {
					// The shrunk image's path replaces pathName, and saveImageInfo then stores
					// that new path.
					pathName = ZoomBitmap.getSmallBitmap(pathName,
							SUB_PATH_PAIZHAO, getImageWidth());
					upbitmap = BitmapFactory.decodeFile(pathName);
					upFile = new File(pathName);
					Log.e(TAG, "pathName :" + pathName);
					Log.e(TAG, "upFile :" + upFile);
					saveImageInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case XUAN_ZE:
			Log.e(TAG, "------相册反馈------");
			if (data != null) {
				try {
					// picName gets a freshly generated name rather than the picked file's name.
					String path = getAbsoluteImagePath(data.getData());
					pathName = ZoomBitmap.getSmallBitmap(path,
							SUB_PATH_PAIZHAO, getImageWidth());
					upbitmap = BitmapFactory.decodeFile(pathName);
					upFile = new File(pathName);
					picName = ZoomBitmap.getImageName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
		// Runs for every request code with a result, so showImage and getImageFile receive whatever
		// bitmap and file are held, possibly null or from an earlier pick.
		Log.e(TAG, "获取的最终的图片：pathName :" + pathName);
		showImage(upbitmap);
		getImageFile(upFile);
	}

	/**
	 * 根据uri获取图片的物理地址
	 * 
	 * @param uri
	 *            图片的uri
	 * @return 图片的文件路径
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle; the DATA column of the first
		// row is taken as the file path.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/** 利用上述方法获得图片后将图片显示 */
	public abstract void showImage(Bitmap bitmap);

	/** 删除图片 */
	public abstract void delImageFile(Bitmap bitmap, File file);

	/** 获得图片文件 */
	public abstract void getImageFile(File file);

	/**
	 * Default width of 480 passed to getSmallBitmap; subclasses can change it before a result
	 * arrives.
	 */
	private int imageWidth = 480;

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	private String pathName;
	private String picName;
	private Bitmap upbitmap;
	private File upFile;

	private final static String SUB_PATH_PAIZHAO = "paizhao";
	/**
	 * Request codes that tell camera results apart from gallery results in onActivityResult.
	 */
	private static final int PAI_ZHAO = 0x1;
	private static final int XUAN_ZE = 0x2;

	/**
	 * SharedPreferences file and key names that keep the camera target across activity recreation.
	 */
	private static final String LOAD_NAME = "LOAD_NAME";
	private static final String PATH_NAME = "PATH_NAME";
	private static final String PIC_NAME = "PIC_NAME";

}
