/*
 * Measures how many bytes the files under a directory tree take and turns the total into short
 * text ending in B, K, M or G. Each public method picks one or more directories: the app cache,
 * files, database or preference folders, the external cache, paths the caller gives, or fixed
 * folders on external storage. It sums them with the recursive walk in getFilesSize and formats
 * the sum once at the end.
 */
package com.jalmebex.yzhUtils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class DanFileSizeUtil {
	/**
	 * 递归获取文件夹大小，空文件夹或非文件夹返回0
	 *
	 * @param f 文件夹
	 * @return 文件夹内所有文件的字节数
	 */
	private static long getFilesSize(File f) {

		long size = 0;
		// listFiles returns null when f is not a directory or cannot be read. A plain file passed
		// in therefore counts as 0 rather than its own length, and an empty folder also returns 0
		// after logging.
		File flist[] = f.listFiles();
		if (flist == null || flist.length == 0) {
			Log.e("FileUtils", "文件夹：" + f.getPath() + "为空文件夹");
			return 0;
		}
		// Subdirectories are added through recursion and plain files by their length, so the
		// result is the byte total of every file at any depth; folders themselves add nothing.
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFilesSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * 格式化文件大小，自动选择使用时合适的单位
	 * @param fileS 字节数
	 * @return 带单位的大小
	 */
	private static String formatFileSize(long fileS) {// 转换文件大小
		// Two decimals are kept and each branch divides by the unit below the next threshold, so
		// 1536 bytes gives 1.50K and 5242880 bytes gives 5.00M.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 获取文件夹大小
	 *
	 * @param path 文件夹路径
	 * @return String/文本型（文本）/
	 */
	public static String getSize(String path) {
		File file = new File(path);
		long len = DanFileSizeUtil.getFilesSize(file);
		return DanFileSizeUtil.formatFileSize(len);
	}

	/**
	 * 获取文件夹大小
	 *
	 * @param file 文件夹
	 * @return String/文本型（文本）/
	 */
	public static String getSize(File file) {
		long len = getFilesSize(file);
		return formatFileSize(len);
	}

	/**
	 * 获取文件夹大小
	 *
	 * @param path 文件夹路径
	 * @return String/文本型（文本）/
	 */
	public static String getFileSize(String path) throws IOException {
		File file = new File(path);
		long len = getFilesSize(file);
		return formatFileSize(len);
	}

	/**
	 * 获取内部缓存文件大小
	 */
	public static String getInternalCacheSize(Context context) {
		return getSize(context.getCacheDir());
	}

	/**
	 * 寻找SharedPreference目录
	 */
	public static String getSharedPreferenceSize(Context context) {
		return getSize(new File("/data/data/" + context.getPackageName()+ "/shared_prefs"));
	}

	/**
	 * 寻找File目录
	 */
	public static String getFiles(Context context) {
		return getSize(context.getFilesDir());
	}

	/**
	 * 获取外部缓存文件大小，外部存储未挂载时返回空字符串
	 *
	 * @param context
	 */
	public static String getExternalCache(Context context) {
		// Only a mounted external volume is measured; in any other state the caller gets an empty
		// string rather than a size.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return getSize(context.getExternalCacheDir());
		} else {
			return "";
		}
	}

	/**
	 * 获取自定义缓存文件大小
	 *
	 * @param filePath
	 */
	public static String getCustomCache(String filePath) {
		return getSize(new File(filePath));
	}

	/**
	 * 获取数据库缓存文件大小
	 *
	 * @param context
	 */
	public static String getDatabases(Context context) {
		return getSize(new File("/data/data/" + context.getPackageName() + "/databases"));
	}

	/**
	 * 获取本应用的所有缓存大小
	 *
	 * @param context
	 * @param filepaths
	 *            自定义文件路径
	 */
	public static String getApplicationData(Context context, String... filepaths) throws IOException {
		long size = 0;
		long cacheSize = 0;
		long externalCacheSize = 0;
		long databaseSize = 0;
		long sharedPreference = 0;
		long files = 0;
		// Each area is measured in raw bytes and the sum is formatted once, so units never mix;
		// the external cache adds 0 unless storage is mounted.
		cacheSize = getFilesSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			externalCacheSize = getFilesSize(context.getExternalCacheDir());
		}
		databaseSize = getFilesSize(new File("/data/data/" + context.getPackageName() + "/databases"));
		sharedPreference = getFilesSize(new File("/data/data/" + context.getPackageName()+ "/shared_prefs"));
		files = getFilesSize(context.getFilesDir());
		size = cacheSize + externalCacheSize + databaseSize + sharedPreference + files;
		// A call with no extra paths passes an empty array, so this check only matters for an
		// explicit null; each custom path is measured and its bytes are added to the total.
		if (filepaths != null) {
			long[] filesSize = new long[filepaths.length];
			for (int i = 0; i < filepaths.length; i++) {
				filesSize[i] = getFilesSize(new File(filepaths[i]));
			}
			for (long everySize : filesSize) {
				size += everySize;
			}
		}
		return formatFileSize(size);
	}

	/**
	 * 得到所有涉及缓存的目录的大小
	 *
	 * @param context
	 */
	public static String getAllMemory(Context context) {
		long size = 0;
		// Adds the internal cache to three fixed folders under the external storage root, two of
		// them named after the package; a missing folder adds 0 because its listing is null.
		long inCache = getFilesSize(context.getCacheDir());
		long baidudata = getFilesSize(new File(Environment.getExternalStorageDirectory()
				+ File.separator + "BaiduMapSDK" + File.separator + context.getPackageName() + File.separator + "cache"));
		long sharedata = getFilesSize(new File(Environment.getExternalStorageDirectory()
				+ File.separator + "ShareSDK" + File.separator + context.getPackageName() + File.separator + "cache"));
		long imgdata = getFilesSize(new File(Environment.getExternalStorageDirectory()
				+ File.separator + "TuanGou" + File.separator + "img"));
		size = inCache + baidudata + sharedata + imgdata;
		return formatFileSize(size);
	}
}
