/*
 * Downloads files in the background, one worker thread per start request. Each thread writes to a
 * temporary file, then posts back to the main thread, where finished reports the result and the
 * running count drops. The service stops itself only once that count is zero. onDestroy sets
 * mStopped, which both the copy loop and queued progress updates check.
 */
package com.miriria.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务。启动参数：
 * <ul>
 * <li>app_name：名称（安装包的应用名，或数据文件名）</li>
 * <li>downurl：下载地址</li>
 * <li>type：0 = 新版本安装包，下载时通知栏显示进度，下完交给系统安装程序；
 * 1 = 数据文件，静默下载保存为 &lt;外部存储&gt;/zhqz/&lt;app_name&gt;.txt（MyApplication.read 读取的位置）</li>
 * </ul>
 * 下载在工作线程里进行；stopService 时中止未完成的下载。
 */
public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	public static final int TYPE_APK = 0;
	public static final int TYPE_DATA = 1;
	private static final String DIR_NAME = "zhqz";
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFY_ID = 0x1001;

	private NotificationManager mNotificationManager;
	private Handler mMainHandler;
	/**
	 * Written on the main thread in onDestroy and read by worker threads, hence volatile.
	 */
	private volatile boolean mStopped = false;
	/**
	 * Counts downloads not yet finished; it is touched only on the main thread, so it needs no
	 * lock.
	 */
	private int mRunning = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mMainHandler = new Handler(Looper.getMainLooper());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null) {
			// Nothing to do here, so the service stops unless downloads from earlier starts are
			// still running.
			stopSelfIfIdle(startId);
			return START_NOT_STICKY;
		}
		final String appName = intent.getStringExtra("app_name");
		final String downUrl = intent.getStringExtra("downurl");
		final int type = intent.getIntExtra("type", TYPE_APK);
		if (TextUtils.isEmpty(downUrl)) {
			if (type == TYPE_APK) {
				Toast.makeText(this, "下载地址无效", Toast.LENGTH_SHORT).show();
			}
			stopSelfIfIdle(startId);
			return START_NOT_STICKY;
		}
		final File target = targetFile(appName, type);
		// Incremented before the thread starts, so a stopSelfIfIdle call from another start cannot
		// stop the service mid-download.
		mRunning++;
		if (type == TYPE_APK) {
			Toast.makeText(this, "开始下载" + (appName == null ? "" : appName), Toast.LENGTH_SHORT).show();
			notifyProgress(appName, 0);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(downUrl, target, type == TYPE_APK ? appName : null);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						finished(appName, type, target, ok);
						mRunning--;
						stopSelfIfIdle(startId);
					}
				});
			}
		}, "UpdateService-download").start();
		// NOT_STICKY: if the process dies, interrupted downloads are not restarted.
		return START_NOT_STICKY;
	}

	private void stopSelfIfIdle(int startId) {
		// stopSelf(startId) stops the service only when startId is the latest start, so a newer
		// request keeps it alive.
		if (mRunning <= 0) {
			stopSelf(startId);
		}
	}

	@Override
	public void onDestroy() {
		mStopped = true;
		super.onDestroy();
	}

	/**
	 * 保存位置：有外部存储时放在 &lt;外部存储&gt;/zhqz/ 下，否则放在应用的缓存目录
	 */
	private File targetFile(String appName, int type) {
		String name = TextUtils.isEmpty(appName) ? "download" : appName;
		name += (type == TYPE_DATA) ? ".txt" : ".apk";
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
		} else {
			dir = getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/**
	 * 下载到临时文件，完整后再改名为目标文件；appName 不为空时通知栏显示进度
	 */
	private boolean download(String downUrl, File target, String appName) {
		// Writing to a .tmp sibling means the target name either holds a complete file or is
		// absent.
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength returns -1 when the size is unknown; the total > 0 test then skips
			// progress updates.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (mStopped) {
					return false;
				}
				out.write(buffer, 0, len);
				done += len;
				if (appName != null && total > 0) {
					// Computed in long so large files do not overflow; e.g. 57,344 of 1,000,000
					// bytes gives 5, and the first update fires.
					final int percent = (int) (done * 100 / total);
					// Notifies only when the percentage rises by at least five, limiting posts to
					// about twenty per download.
					if (percent >= lastPercent + 5) {
						lastPercent = percent;
						final String name = appName;
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!mStopped) {
									notifyProgress(name, percent);
								}
							}
						});
					}
				}
			}
			// Closed before renaming so all bytes reach the file; clearing out keeps the finally
			// block from closing it twice.
			out.close();
			out = null;
			if (target.exists()) {
				target.delete();
			}
			return temp.renameTo(target);
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + downUrl, e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// 忽略
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Removes a partial file after a failure or stop; after a successful rename the temp
			// file no longer exists.
			if (temp.exists()) {
				temp.delete();
			}
		}
	}

	private void finished(String appName, int type, File file, boolean ok) {
		// Data files finish silently; only a failure is logged.
		if (type != TYPE_APK) {
			if (!ok) {
				Log.w(TAG, "data file not downloaded: " + file);
			}
			return;
		}
		if (mNotificationManager == null) {
			return;
		}
		if (!ok) {
			// A download cut short by onDestroy just clears the progress notification instead of
			// reporting a failure.
			if (!mStopped) {
				mNotificationManager.notify(NOTIFY_ID, builder(appName).setContentText("下载失败")
						.setAutoCancel(true).build());
				Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
			} else {
				mNotificationManager.cancel(NOTIFY_ID);
			}
			return;
		}
		Intent install = installIntent(file);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23, so older versions get only FLAG_UPDATE_CURRENT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pending = PendingIntent.getActivity(this, 0, install, flags);
		mNotificationManager.notify(NOTIFY_ID, builder(appName).setContentText("下载完成，点击安装")
				.setContentIntent(pending).setAutoCancel(true).build());
		// Opens the installer at once as well as through the notification. A missing handler is
		// caught so it cannot crash the service.
		try {
			startActivity(install);
		} catch (Exception e) {
			Log.e(TAG, "no installer", e);
		}
	}

	/**
	 * 交给系统安装程序的 Intent（file: 地址，目标版本 22 下可直接使用）
	 */
	private Intent installIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private void notifyProgress(String appName, int percent) {
		if (mNotificationManager == null) {
			return;
		}
		// setOngoing keeps the progress entry from being swiped away. Every download shares
		// NOTIFY_ID, so each update replaces the previous entry.
		Notification notification = builder(appName).setContentText("已下载" + percent + "%")
				.setProgress(100, percent, false).setOngoing(true).build();
		mNotificationManager.notify(NOTIFY_ID, notification);
	}

	@SuppressWarnings("deprecation")
	private Notification.Builder builder(String appName) {
		// Uses the channel-based builder from API 26, where notifications without a channel are
		// not shown.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		return builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(TextUtils.isEmpty(appName) ? "版本更新" : appName)
				.setWhen(System.currentTimeMillis());
	}
}
