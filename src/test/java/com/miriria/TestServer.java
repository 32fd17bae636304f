package com.miriria;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import cityserver.CityServer;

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
		}
		return server;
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
			long end = System.currentTimeMillis() + 10000;
			while (messages.isEmpty() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			return messages.isEmpty() ? null : messages.get(0);
		}
	}
}
