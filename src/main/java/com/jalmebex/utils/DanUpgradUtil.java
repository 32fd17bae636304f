/*
 * Checks a server-supplied version code against the installed app's version code and, if the
 * server's is higher, shows a dialog offering to upgrade. Accepting starts an AsyncTask that
 * downloads the URL into a file under external storage, then opens the package installer and
 * switches the notification to a tap-to-install state. A custom notification shows progress,
 * refreshed once per second by a background thread that reads the static mProgress and
 * mDownloading fields written by the download thread. All state is static, so upgradeApp must run
 * before the other methods, and a second call overwrites the context, path and length of the
 * first.
 */
package com.jalmebex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalmebex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.apache.http.util.ByteArrayBuffer;

public class DanUpgradUtil {
	/**
	 * Filled from the upgradeApp parameters; length is treated in the same unit as the bytes read,
	 * because it becomes the 100% mark of the progress bar.
	 */
	public static class MyVersionInfor {
		public int length;
		public String message;
		public String url;
		public int versionCode;
	}

	/**
	 * One fixed id, so the start, progress and finished notifications all replace the same entry.
	 */
	private static final int NOTIFY_ID = 1234;
	/**
	 * Running count of bytes read, written by the download thread and read by the updater thread.
	 */
	private static int mProgress = 0;
	/**
	 * Keeps the updater loop alive; the download's finally block, onPostExecute and
	 * finishCustomNotify all clear it.
	 */
	private static boolean mDownloading = true;
  
	/**
	 * Path relative to the external storage directory, joined by plain concatenation in
	 * doInBackground.
	 */
	private static String sSavePath;
	private static NotificationManager mNotificationManager;
	private static Activity mContext;
	private static Notification mNotify;
	private static int mNewAppFileLength;

	private static MyVersionInfor infor;

	public static void upgradeApp(Activity context, int length,
			String message, String url, int versionCode, final String savePath) {
		sSavePath = savePath;
		mContext = context;
		infor = new MyVersionInfor();
		infor.length = length;
		infor.message = message;
		infor.url = url;
		infor.versionCode = versionCode;
		// Copied out so the updater thread can use it as the progress maximum.
		mNewAppFileLength = infor.length;
		PackageManager pm = mContext.getPackageManager();
		PackageInfo packageInfo;

		try {
			packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			int localVersionCode = packageInfo.versionCode;
			// Only a strictly higher server code shows the dialog: installed 5 with server 6
			// prompts, while server 5 or lower does nothing.
			if (infor.versionCode > localVersionCode) {
				Log.e("UpgradUtil", "当前版本：" + localVersionCode + "|新版本：" + infor.versionCode);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("新版本");
				builder.setMessage(infor.message);
				builder.setPositiveButton("升级",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reads the static infor when clicked, so a later upgradeApp call
								// before the click changes which URL is fetched.
								startUpGrade(infor.url);
							}
						});
				// A null listener just dismisses the dialog, and nothing is downloaded.
				builder.setNegativeButton("下次", null);
				builder.show();
			}
		} catch (NameNotFoundException e) {
			// If the app's own package can't be looked up, no dialog appears.
			e.printStackTrace();
		}
	}

	private static void startUpGrade(final String downloadUrl) {
		// An empty or null URL starts no download and shows no notification.
		if (TextUtils.isEmpty(downloadUrl)) {
			return;
		}
		AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
			private File apkFile;

			@Override
			protected String doInBackground(String... params) {
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				// No separator is added, so sSavePath needs a leading "/"; for example
				// "/app/new.apk" becomes the storage root followed by /app/new.apk.
				String newApkFileSavePath = Environment
						.getExternalStorageDirectory() + sSavePath;
				apkFile = new File(newApkFileSavePath);
				// If the directories can't be created, opening the output stream below throws an
				// IOException, which is caught, and the task returns null.
				if (!apkFile.getParentFile().exists()) {
					apkFile.getParentFile().mkdirs();
				}
				try {
					URL url = new URL(params[0]);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();

					int respondCode = urlConnection.getResponseCode();
					// Only HTTP 200 downloads; any other code skips to the final return null, so
					// no notification and no install follow.
					if (respondCode == 200) {
						inputStream = urlConnection.getInputStream();
						fileOutputStream = new FileOutputStream(
								newApkFileSavePath);
						// The counters are reset before the first progress publish, so the updater
						// thread starts from zero.
						mProgress = 0;
						mDownloading = true;
						// The -1 value is ignored; this publish only makes onProgressUpdate run
						// showStartDownloadNotify once on the UI thread.
						publishProgress(new Integer[] { -1 });
						ByteArrayBuffer baf = new ByteArrayBuffer(3000);
						byte[] imgData = new byte[1024];
						// Reads chunks of up to 1024 bytes until read returns -1, adding each
						// length to mProgress before writing it to the file.
						while (true) {
							int length = inputStream.read(imgData);
							if (-1 == length) {
								break;
							}
							mProgress += length;
							baf.append(imgData, 0, length);
							// 把字节写到文件中
							fileOutputStream.write(imgData, 0, length);
						}
						fileOutputStream.flush();
						// A non-null result tells onPostExecute that the file is complete.
						return "OK";
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Also runs on the successful return, so the updater loop stops as soon as the
					// download ends, even before onPostExecute.
					mDownloading = false;
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				showStartDownloadNotify();
			}

			@Override
			protected void onPostExecute(String result) {
				// On success, the installer opens at once, and the notification also becomes a
				// tap-to-install shortcut.
				if (result != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
					finishCustomNotify("点击安装", apkFile);
				}
				mDownloading = false;
			}
		};
		asyncTask.execute(new String[] { downloadUrl });
	}

	private static void showStartDownloadNotify() {
		int icon = R.drawable.ic_refresh_nor;
		// Stays null if the label lookup fails, in which case the ticker becomes the text null
		// followed by the suffix.
		String appName = null;
		try {
			Context ctx = mContext.getApplicationContext();
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
			appName = (String) pm.getApplicationLabel(ai);
		} catch (NameNotFoundException e) {
		}
		String tickerText = appName + "更新";
		long when = System.currentTimeMillis();

		mNotify = new Notification(icon, tickerText, when);
		mNotify.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notify_item_upgrade);

		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		mNotify.contentIntent = contentIntent;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFY_ID, mNotify);

		// The polling thread starts after a one-second pause; if the download has already ended by
		// then, its loop never runs.
		new Thread() {
			public void run() {
				super.run();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				updateCustomNotify();
			};
		}.start();
	}

	private static void updateCustomNotify() {

		// Captured once, so the percentage always uses the length given to upgradeApp.
		final float total = (float) mNewAppFileLength;
		final DecimalFormat fnum = new DecimalFormat("##0");
		new Thread() {
			public void run() {
				super.run();

				while (mDownloading) {
					float current = (float) mProgress;
					// For example, 51200 bytes of 102400 gives 50.0, which formats as "50" and
					// shows as "50%".
					float count = ((current / (total)) * 100);
					String message = fnum.format(count);
					mNotify.contentView.setTextViewText(R.id.tv_id,
							message + "%");
					// Both the maximum and the position are byte counts, so the bar fills as
					// mProgress approaches the expected length.
					mNotify.contentView.setProgressBar(R.id.progressBar1,
							mNewAppFileLength, mProgress, false);
					mNotificationManager.notify(NOTIFY_ID, mNotify);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.e("UpgradUtil", "更新线程结束！");
			}
		}.start();

	}

	private static void finishCustomNotify(String message, File apkFile) {
		if (mContext == null || mNotify == null) {
			return;
		}
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because this intent is launched from the notification, outside any
		// activity.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(apkFile);
		String type = "application/vnd.android.package-archive";
		installIntent.setDataAndType(uri, type);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				installIntent, 0);
		mNotify.contentIntent = contentIntent;
		mNotify.contentView.setTextViewText(R.id.tv_id, message);
		// Shows a full bar at 100 of 100 regardless of the bytes counted.
		mNotify.contentView.setProgressBar(R.id.progressBar1, 100, 100, false);
		mNotificationManager.notify(NOTIFY_ID, mNotify);
		mDownloading = false;
	}
}
