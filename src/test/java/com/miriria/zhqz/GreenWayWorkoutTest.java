/*
 * Runs a whole workout on the first route. The test signs in, opens the route list and taps enter,
 * waits out the start countdown, feeds accelerometer steps and GPS fixes, and then ends the
 * workout on the share screen. Sensors, location and the main looper's clock are driven by
 * Robolectric shadows, so the steps, the time and the distance are exact. The workout tests check
 * the on-screen figures against values computed here, the spoken hint near a point, and the extras
 * handed to the share screen. Other tests cover the share screen's submit and medal, reading the
 * route line on each resume, and a refused record.
 */
package com.miriria.zhqz;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.tts.client.SpeechSynthesizer;
import com.miriria.TestServer;
import com.miriria.service.GWSportStepCounterService;
import com.miriria.util.StepUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A workout on the first route, from the list's "enter" to the share screen, and the share screen.
 * The workout's package is instrumented so that its clock is Robolectric's, which the test moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.miriria.base")
public class GreenWayWorkoutTest {

	/** The route's start, then two fixes along its line; the second is some 36 m from 水亭门. */
	static final LatLng START = new LatLng(28.9757, 118.8657);
	static final LatLng P1 = new LatLng(28.9745, 118.8643);
	static final LatLng P2 = new LatLng(28.9732, 118.8628);
	/**
	 * The number of step peaks walk() sends, and the step count the screens must show.
	 */
	static final int STEPS = 500;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both set by walk(). end() and text() read sport, and the share test reads token.
	 */
	private GreenWaySportActivity sport;
	private String token;

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/** A device with an accelerometer, GPS on and the music track playable. */
	@Before
	public void device() {
		// Adds an accelerometer for the step service to find. Robolectric's sensor manager has
		// none by default.
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Declares the raw music track playable, 60000 ms long with no preparation delay, so the
		// shadow media player accepts it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.quzhoubeijing), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * Reports a fix at the point, then advances the main looper's clock by the given minutes. With
	 * 0 it only runs the tasks already due.
	 */
	private void moveTo(LatLng point, int minutes) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(point.latitude);
		fix.setLongitude(point.longitude);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	/** Walks START → P1 → last in four minutes, STEPS steps on the accelerometer. */
	private void walk(LatLng last) throws Exception {
		token = TestServer.signIn("13905708002");
		// open() downloads the route file, which the workout screen reads.
		GreenWayActivity list = GreenWayActivityTest.open();
		GreenWayActivityTest.row(list, 0, null).findViewById(R.id.gway_enter).performClick();
		// The first fix is the route's start, reported before the workout screen exists.
		moveTo(START, 0);
		sport = Robolectric.buildActivity(GreenWaySportActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		// the step service the start tap starts, created first so its setup takes none of the countdown
		Robolectric.buildService(GWSportStepCounterService.class).create();
		sport.findViewById(R.id.gwSport_startBtn).performClick();
		// the 3-2-1 countdown, to the moment it turns into the "end" button
		while (!"结束".equals(text(R.id.gwSport_startBtn))) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}

		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Each stride is one 14 reading followed by three resting 9.8 readings.
		float[] stride = {14f, 9.8f, 9.8f, 9.8f};
		// i runs from 0 to 2000. Event 0 is a resting baseline, and i = 1, 5, …, 1997 carry the 14
		// peak, which gives 500 peaks. Events are 150 ms apart (in nanoseconds), so peaks come 600
		// ms apart.
		for (int i = 0; i <= STEPS * stride.length; i++) {
			float g = i == 0 ? 9.8f : stride[(i - 1) % stride.length];
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {0f, 0f, g}).setTimestamp((1000 + i * 150) * 1_000_000L).build());
		}
		// Two minutes per leg gives the 00:04:00 that the timer and the share screen must show.
		moveTo(P1, 2);
		moveTo(last, 2);
	}

	/** Ends the workout with its confirm popup; returns what the share screen is started with. */
	private Intent end() throws Exception {
		sport.findViewById(R.id.gwSport_startBtn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.exitBtn1).performClick();
		assertTrue(TestServer.waitFor(() -> sport.isFinishing()));
		return shadowOf(sport).getNextStartedActivity();
	}

	@Test
	public void workoutCountsStepsTimeDistanceAndSpeaksNearAPoint() throws Exception {
		walk(P2);
		// The expected distance is the sum of the two legs as DistanceUtil measures them.
		double metres = DistanceUtil.getDistance(START, P1) + DistanceUtil.getDistance(P1, P2);
		assertEquals(String.valueOf(STEPS), text(R.id.gwSport_show_step));
		assertEquals("00:04:00", text(R.id.gwSport_timer));
		assertEquals(StepUtil.formatDouble(metres / 1000), text(R.id.gwSport_distance));
		// Calories are expected as 60 × metres × 1.036 / 1000, formatted like the screen.
		assertEquals(StepUtil.formatDouble(60 * metres * 1.036 / 1000), text(R.id.gwSport_calories));
		// Speed in km/h: metres over 240 s (240000 ms), times 3.6. For example, 400 m gives 400 ×
		// 1000 × 3.6 / 240000 = 6.
		assertEquals(StepUtil.formatDouble(metres * 1000 * 3.6 / 240000), text(R.id.gwSport_velocity));
		// P2 lies some 36 m from 水亭门, so the speech engine's last text must announce that point.
		assertTrue(SpeechSynthesizer.getInstance().getLastSpoken().startsWith("前方是水亭门"));
		BaiduMap map = ((MapView) sport.findViewById(R.id.gwSport_bmapView)).getMap();
		// The walked track is the last overlay drawn. It starts at P1, not START, because START
		// was reported before the workout began.
		Polyline track = (Polyline) map.getOverlays().get(map.getOverlays().size() - 1);
		assertEquals(P1.toString(), track.getPoints().get(0).toString());
		assertEquals(P2.toString(), track.getPoints().get(track.getPoints().size() - 1).toString());

		Intent share = end();
		assertEquals(GreenWayShareActivity.class.getName(), share.getComponent().getClassName());
		// "distance" carries the raw metre sum as a string, while "dis" and "speed" carry the
		// texts the screen shows.
		assertEquals(String.valueOf(metres), share.getStringExtra("distance"));
		assertEquals(text(R.id.gwSport_distance), share.getStringExtra("dis"));
		assertEquals(text(R.id.gwSport_velocity), share.getStringExtra("speed"));
	}

	@Test
	public void shareScreenSubmitsTheWorkoutAndShowsTheMedal() throws Exception {
		// a walk that passes no point of interest
		walk(P1);
		GreenWayShareActivity share = Robolectric.buildActivity(GreenWayShareActivity.class, end()).setup().get();
		TextView beaten = share.findViewById(R.id.share_money);
		// The share screen submits the record and shows the percentage beaten once the server
		// answers.
		assertTrue(TestServer.waitFor(() -> beaten.length() > 0));
		assertTrue(beaten.getText().toString().matches("您战胜了\\d+%的选手"));
		assertEquals("恭喜获得“种子选手”勋章", ((TextView) share.findViewById(R.id.share_title)).getText().toString());
		assertEquals(STEPS + " 步", ((TextView) share.findViewById(R.id.share_step)).getText().toString());
		assertEquals("00:04:00", ((TextView) share.findViewById(R.id.share_time)).getText().toString());
		// the record carries the map picture the upload answered with
		assertFalse(GreenWaySportRecordActivityTest.post("user/findSportRecord", "token=" + token).contains("\"image\":\"\""));
	}

	@Test
	public void theRouteLineIsReadOnEachResumeAndAFailedRecordLeavesNothingToShare() throws Exception {
		token = TestServer.signIn("13905708007");
		// entered before the route file is there: the screen says so and no reader is left waiting
		ActivityController<GreenWaySportActivity> screen = Robolectric.buildActivity(GreenWaySportActivity.class).setup();
		assertTrue(TestServer.waitFor(() -> "当前查询无轨迹点".equals(ShadowToast.getTextOfLatestToast())));
		// Scans every live thread's stack: none may still be inside drawHistoryTrack waiting for
		// the file.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			assertFalse(Arrays.toString(stack).contains("TrackUploadFragment.drawHistoryTrack"));
		}
		GreenWayActivityTest.open();
		// The route file lands at zhqz/aaa.txt on external storage once open()'s download has run.
		assertTrue(TestServer.waitFor(() -> new File(Environment.getExternalStorageDirectory(), "zhqz/aaa.txt").exists()));
		BaiduMap map = ((MapView) screen.get().findViewById(R.id.gwSport_bmapView)).getMap();
		// Two pause/resume cycles on a screen that already exists. Afterwards there must be two
		// green lines, the second being the route's 19 points.
		screen.pause().resume().pause().resume();
		assertTrue(TestServer.waitFor(() -> green(map).size() == 2));
		assertEquals(19, green(map).get(1).getPoints().size());

		// signed out meanwhile: the share screen's record is refused, and its share button does nothing
		GreenWaySportRecordActivityTest.post("user/logout", "token=" + token);
		// A share screen started as a finished workout would start it, with dis 0.00 and a
		// temporary file as the picture path.
		Intent ended = new Intent(app, GreenWayShareActivity.class).putExtra("dis", "0.00")
				.putExtra("PATH", File.createTempFile("share", ".png").getPath());
		GreenWayShareActivity share = Robolectric.buildActivity(GreenWayShareActivity.class, ended).setup().get();
		assertTrue(TestServer.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
		// The share button is only tapped here. The record was refused above.
		share.findViewById(R.id.share_btn).performClick();
	}

	/**
	 * Collects the polylines drawn in Color.GREEN, in overlay order.
	 */
	private static List<Polyline> green(BaiduMap map) {
		List<Polyline> lines = new ArrayList<>();
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Polyline && ((Polyline) overlay).getColor() == Color.GREEN) {
				lines.add((Polyline) overlay);
			}
		}
		return lines;
	}

	private String text(int id) {
		return ((TextView) sport.findViewById(id)).getText().toString();
	}
}
