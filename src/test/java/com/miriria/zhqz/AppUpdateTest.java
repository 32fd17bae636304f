/*
 * Follows one update from launch to installer. Lowering the installed versionCode makes the
 * server's release newer, so the launch activity stores its download link as apkLink. The home
 * screen's dialog then starts UpdateService with that link, and once the service has downloaded
 * the file it starts a view intent for an APK. waitFor separates each step because the requests
 * complete after the calls return.
 */
package com.miriria.zhqz;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;

import com.miriria.TestServer;
import com.miriria.service.UpdateService;
import com.miriria.welcome.AppStartActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.miriria.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update: the start learns the release, home offers it, UpdateService downloads it for the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	@Test
	public void olderInstallDownloadsTheReleaseForTheInstaller() throws Exception {
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.miriria.zhqz");
		// A versionCode of 0 makes the server's release count as newer than the installed package.
		installed.versionCode = 0;
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.miriria", 0);
		Robolectric.buildActivity(AppStartActivity.class).setup();
		// A non-empty apkLink shows that the launch activity learned of a release and saved where
		// to fetch it.
		assertTrue(waitFor(() -> prefs.getString("apkLink", "").length() > 0));

		Robolectric.buildActivity(HomeActivity.class).setup();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The home screen's offer ends with the release's version name, which shows that the
		// dialog is for this release.
		assertTrue(shadowOf(offer).getMessage().toString().endsWith("最新版本：1.0"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Tapping confirm starts the service only after some delay, so the started-service queue
		// is polled with peek, which does not consume the entry.
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));

		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals(prefs.getString("apkLink", ""), download.getStringExtra("downurl"));
		// buildService does not run the service by itself; create followed by startCommand(flags
		// 0, startId 1) delivers the intent and starts the download.
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));

		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// An APK is a zip archive, and zip files begin with the bytes "PK". ISO-8859-1 maps each
		// byte to one character, so the two bytes compare directly.
		assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2, "ISO-8859-1"));
	}
}
