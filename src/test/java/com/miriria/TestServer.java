package com.miriria;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cityserver.CityServer;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement once per test run and points the app's addresses at it. */
public final class TestServer {

	private static CityServer server;

	public static synchronized CityServer get() {
		if (server == null) {
			server = CityServer.start(0);
			String base = server.baseUrl();
			System.setProperty("wcity.host", base + "wcity/");
			System.setProperty("wcity.upload", base + "wcity/app/file/upload");
			System.setProperty("lbs.host", base);
			System.setProperty("weather.host", base);
			// Activities started inside a TabActivity go through ActivityThread.startActivityNow, whose
			// SDK-sandbox check needs a system context that Robolectric lacks: turn that check off.
			FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
			flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		}
		return server;
	}

	/** A new account on the server, signed in on the app: its token stored as LoginActivity stores it. */
	public static String signIn(String mobile) {
		String token = get().createAccount(mobile);
		RuntimeEnvironment.getApplication().getSharedPreferences("com.miriria", 0).edit()
				.putString("token", token).commit();
		return token;
	}

	/** A network-type fix at this point in 衢州市 (city and address as extras, which the location stand-in reads). */
	public static void locate(double lat, double lng, String address) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", "衢州市");
		extras.putString("address", address);
		fix.setExtras(extras);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
	}

	/** Takes the device's network away; the returned Runnable gives it back. */
	public static Runnable offline() {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		return () -> shadowOf(manager).setActiveNetworkInfo(connected);
	}

	/** Runs the main looper (and so the app's requests) until the condition holds or twenty seconds pass. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** The next activity the app started (any screen), or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The text of the TextView {@code id} below {@code root}. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView {@code id} on {@code screen}. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The texts of the TextViews {@code ids} below {@code root}, joined by "|". */
	public static String texts(View root, int... ids) {
		StringBuilder joined = new StringBuilder();
		for (int id : ids) {
			joined.append(joined.length() > 0 ? "|" : "").append(text(root, id));
		}
		return joined.toString();
	}

	/** Data row i of a pull-to-refresh list (after its header row), once the list holds it and is not refreshing. */
	public static View row(PullToRefreshListView pull, int i) throws InterruptedException {
		return row(pull, i, 0, null);
	}

	/** Data row i of a pull-to-refresh list, as {@link #row(PullToRefreshListView, int)}, once its view {@code id} shows {@code text}. */
	public static View row(PullToRefreshListView pull, int i, int id, String text) throws InterruptedException {
		ListView list = pull.getRefreshableView();
		assertTrue(waitFor(() -> list.getAdapter().getCount() > i + 2 && !pull.isRefreshing()
				&& (text == null || text.equals(text(list.getAdapter().getView(i + 1, null, list), id)))));
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Puts {@code picture} in the device's gallery: MediaStore then holds that one picture. */
	public static void gallery(File picture) {
		Pictures.picture = picture;
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
	}

	/** The device's pictures: MediaStore with the one picture {@link #gallery} put there. */
	public static class Pictures extends ContentProvider {
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DATE_ADDED });
			cursor.addRow(new Object[] { picture.getPath(), picture.lastModified() / 1000 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A handler that keeps the messages the app's request path sends it. */
	public static final class Recorder extends Handler {
		public final List<Message> messages = new ArrayList<>();

		public Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}

		/** Runs the main looper until a message arrives or twenty seconds pass. */
		public Message await() throws InterruptedException {
			waitFor(() -> !messages.isEmpty());
			return messages.isEmpty() ? null : messages.get(0);
		}
	}
}
