/*
 * Configures the Universal Image Loader singleton and hands out one shared set of display options
 * and the loader itself, so callers run getLoader().displayImage(uri, view, getOption()). init
 * must run first, because getOption and getLoader return null before it. Every image shown with
 * these options is cached in memory and on disk and rotated by its EXIF data. Each image also gets
 * placeholder drawables for loading, for an empty URI and for failure. The listener adds a fade-in
 * the first time a URI displays successfully.
 */
package com.jalmebex.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalmebex.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DanUilManager {

	public static DisplayImageOptions sUilOption;
	public static ImageLoader sImageLoader;
	// 图片第一次显示时淡入
	public static ImageLoadingListener sAnimateFirstDisplayListener = new AnimateFirstDisplayListener();

	private DanUilManager() {
	}

	public static void init(Context context) {
		// The loader is configured first. The getInstance call below returns that same configured
		// singleton.
		DanUilManager.initImageLoader(context);
		// Options are built only on the first init call, and later calls keep the same object.
		if (null == sUilOption) {
			sUilOption = new DisplayImageOptions.Builder()
					// 设置图片下载期间显示的图片
					.showImageOnLoading(R.drawable.ic_empty_pic)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.ic_empty_pic)
					// 设置图片加载或解码过程中发生错误显示的图片
					.showImageOnFail(R.drawable.ic_not_found_pic)
					// 设置下载的图片是否缓存在内存中
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在SD卡中
					.cacheOnDisk(true)
					// 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.considerExifParams(true)
					.build();
		}// end if
		if (null == sImageLoader) {
			sImageLoader = ImageLoader.getInstance();
		}
	}

	private static void initImageLoader(Context context) {

		// The thread priority is 3, two below normal, so decoding competes less with drawing. LIFO
		// serves the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				// 线程优先级
				.threadPriority(Thread.NORM_PRIORITY - 2).
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				denyCacheImageMultipleSizesInMemory()

				// 本地缓存的文件名使用MD5生成
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 输出调试日志
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	public static DisplayImageOptions getOption() {
		return sUilOption;
	}

	public static ImageLoader getLoader() {
		return sImageLoader;
	}

	/**
	 * 每个图片地址只在第一次加载完成时做淡入动画，之后直接显示
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs lasts for the process lifetime across all listener
		 * instances; it is wrapped in a synchronized set so concurrent adds cannot corrupt it.
		 */
		private static final Set<String> displayedImages = Collections
				.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				// add returns false when the URI is already present, so only a URI's first
				// completed load fades in and later loads show at once; a null bitmap or a target
				// that is not an ImageView is never recorded.
				boolean firstDisplay = displayedImages.add(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(view, 500);
				}
			}
		}
	}
}
