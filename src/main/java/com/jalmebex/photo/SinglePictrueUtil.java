/*
 * Lets the user fill an ImageView with a picture from the gallery or the camera, or clear it,
 * through a dialog and the host activity's result callback. showDialog starts the pick or capture
 * activity with one of the two request codes. The activity must then pass its onActivityResult
 * arguments to dealActivityResult, which turns the chosen file into a smaller copy via ZoomBitmap,
 * shows it and stores its File in the view's tag. The camera branch reads sPhotoName, which only
 * showDialog sets, so a capture result is handled only after that dialog choice.
 */
package com.jalmebex.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

public class SinglePictrueUtil {
	private static final int WIDTH_480 = 480;
	public static final int REQUEST_CODE_XIANGCHE = 500;
	public static final int REQUEST_CODE_CAMERA = 501;
	/**
	 * Name of the camera output file under external storage, written when the camera item is
	 * chosen and read back in dealActivityResult; being static, a newer capture replaces an
	 * earlier name.
	 */
	private static String sPhotoName;

	private static final String SUB_DIR_NAME = "small";

	/**
	 * Dialog items; their order (album, camera, delete) must match cases 0, 1 and 2 in showDialog.
	 */
	public static final String[] SELECT_PICTURE = { "相册", "拍照", "删除" };

	/**
	 * 弹出选择dialog
	 */
	public static void showDialog(final Activity activity, final ImageView ivShow, final int emptyImgId) {
		if (activity == null) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("选择操作").setItems(SELECT_PICTURE, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0: {
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								activity.startActivityForResult(intent, REQUEST_CODE_XIANGCHE);
							}
							break;
							case 1: {
								Intent intentToCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								sPhotoName = ZoomBitmap.getImageName();
								intentToCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment.getExternalStorageDirectory(), sPhotoName)));
								activity.startActivityForResult(intentToCamera, REQUEST_CODE_CAMERA);
							}
							break;
							case 2: {
								// A null tag marks the view as having no picture, while a handled
								// result sets the tag to the File of the shown image.
								ivShow.setTag(null);
								ivShow.setImageResource(emptyImgId);
							}
							break;
						}
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Returns true for either request code of this class (for the album only when data is
	 * non-null), even if decoding then failed, and false for any other code. The branch is chosen
	 * by requestCode alone, because resultCode is not read.
	 */
	public static boolean dealActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
	                                         ImageView ivShow) {
		if (activity == null || ivShow == null)// activity 或 ivShow 为 Null 时不处理
		{
			return false;
		}
		boolean isDeal = false;
		String imgPath;
		File upFile;
		switch (requestCode) {
			case REQUEST_CODE_XIANGCHE: {
				if (data == null) {
					break;
				}
				isDeal = true;
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};

				@SuppressWarnings("deprecation")
				Cursor cursor = activity.managedQuery(uri, proj, null, null, null);

				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					try {
						imgPath = ZoomBitmap.getSmallBitmap(path, SUB_DIR_NAME, WIDTH_480);
						ivShow.setImageDrawable(Drawable.createFromPath(imgPath));
						upFile = new File(imgPath);
						ivShow.setTag(upFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
			case REQUEST_CODE_CAMERA: {
				isDeal = true;
				try {
					// Rebuilds the same path that showDialog gave the camera as EXTRA_OUTPUT, so
					// both must use sPhotoName unchanged.
					File outFile = new File(Environment.getExternalStorageDirectory(), sPhotoName);
					imgPath = ZoomBitmap.getSmallBitmap(outFile.getPath(), SUB_DIR_NAME, WIDTH_480);
					upFile = new File(imgPath);
					ivShow.setImageDrawable(Drawable.createFromPath(imgPath));
					ivShow.setTag(upFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		return isDeal;
	}
}
