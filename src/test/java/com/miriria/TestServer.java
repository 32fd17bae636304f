package com.miriria;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cityserver.CityServer;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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

	/** Runs the main looper (and so the app's requests) until the condition holds or ten seconds pass. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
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

		/** Runs the main looper until a message arrives or ten seconds pass. */
		public Message await() throws InterruptedException {
			waitFor(() -> !messages.isEmpty());
			return messages.isEmpty() ? null : messages.get(0);
		}
	}
}
