/*
 * Writes bitmaps to storage as PNG files and decodes image files into bitmaps that are subsampled
 * toward a target size. Both save methods first check that external storage is mounted, compress
 * at quality 100, and delete the partly written file if an exception is thrown. convertToBitmap
 * reads the image bounds first and decodes the pixels only after that.
 */
package com.miriria.headphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * 系统图片等处理工具类
 */
public final class ImageTools {

	/**
	 * 将Bitmap 图片保存到本地路径，并自定义文件名称
	 * 
	 * @param photoBitmap
	 * @param filePath
	 * @param bitName
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String filePath, String bitName) {
		// Nothing is written and no error is reported when external storage is not mounted, so the
		// caller gets no signal either way.
		if (checkSDCardAvailable()) {
			File file = new File(filePath, bitName);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);

				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
						fileOutputStream.flush();

					}

				}
			} catch (Exception e) {
				// An exception after the file was opened would leave a partial PNG on disk, so the
				// file is deleted before the trace is printed.
				file.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}
	}

	/**
	 * 将Bitmap 图片保存到指定的完整文件路径
	 * 
	 * @param photoBitmap
	 * @param filePath 文件完整路径
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String filePath) {
		if (checkSDCardAvailable()) {

			// Unlike the three-argument overload, filePath here is the full path including the
			// file name.
			File file = new File(filePath);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);

				if (photoBitmap != null) {

					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))

					{
						fileOutputStream.flush();

					}

				}
			} catch (Exception e) {
				file.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}
	}

	/**
	 * 检查SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean checkSDCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}



    /**
     * 转换字符型路径的图片成Bitmap并进行压缩
     * @param picPath 图片路径
     * @param newWidth
     * @param newHeight
     * @return
     */
    public final static Bitmap convertToBitmap(String picPath, int newWidth, int newHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//不分配内存，获取图片宽高即可
            options.inPreferredConfig = Bitmap.Config.ARGB_8888; //设置图片解码格式
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight; the pixels
            // are decoded by the second call after the flag is cleared.
            BitmapFactory.decodeFile(picPath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            float scaleWidth = 0.f, scaleHeight = 0.f;
            if (width > newWidth || height > newHeight) {
                //横向缩放比例
                scaleWidth = ((float) width) / newWidth;
                //纵向缩放比例
                scaleHeight = ((float) height) / newHeight;
            }
            options.inJustDecodeBounds = false;
            // The larger ratio wins so that both sides fit. For example, a 1000x800 file with a
            // 300x300 target gives 3.33 and 2.67, so scale is 3.33 and inSampleSize becomes 3
            // after truncation. If the file already fits, both ratios stay 0 and no subsampling is
            // asked for.
            float scale = Math.max(scaleWidth, scaleHeight);
            options.inSampleSize = (int)scale;
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(picPath, options));
            bitmap = Bitmap.createBitmap(weak.get(), 0, 0, weak.get().getWidth(), weak.get().getHeight(), null, true);
            if (null == bitmap) {
                bitmap = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }


}
