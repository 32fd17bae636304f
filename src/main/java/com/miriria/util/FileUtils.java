/*
 * Resolves a file name inside the app's cache directory, preferring the external one.
 */
package com.miriria.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 缓存目录下的文件：SD卡可用时在外部缓存目录，否则在应用内部缓存目录
	 * 
	 * @param context
	 * @param uniqueName 文件名
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cacheDir = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even when storage looks usable, so the internal
		// cache is the fallback.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}
}
