/*
 * Robolectric tests that drive the Dan request classes against TestServer. Each test builds a
 * request, task or adapter and collects its answers into a list, through onDispatchMessage or an
 * attached DanIClient. It then runs the main looper with TestServer.waitFor until the expected
 * number of answers arrives, and checks their state or body. Every request test shares the
 * DanRequestManager returned by getDataManager. The last test checks the named countdown timer
 * through DanTimerUtil.
 */
package com.jalmebex;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmebex.activity.adapter.DanPullToRefreshAdapter;
import com.jalmebex.base.DanData;
import com.jalmebex.base.DanFormRequest;
import com.jalmebex.base.DanIClient;
import com.jalmebex.base.DanIRequestManager;
import com.jalmebex.base.DanResponse;
import com.jalmebex.manager.DanRequestManager;
import com.jalmebex.utils.DanFormPostTask;
import com.jalmebex.utils.DanGetTask;
import com.jalmebex.utils.DanNetTask;
import com.jalmebex.utils.DanUploadRequest;
import com.jalmebex.yzhUtils.DanTimerUtil;
import com.loopj.android.http.RequestParams;
import com.miriria.TestServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's request stack (manager, tasks, uploads), its pull-to-refresh adapter and timer. */
@RunWith(RobolectricTestRunner.class)
public class DanLibraryTest {

	/** The weather service's answer, which reads its "area" parameter. */
	public static class Weather extends DanResponse {
		/**
		 * Holds the response body, which the tests read ret_code from or check for null.
		 */
		Map<String, Object> showapi_res_body;
	}

	private final DanRequestManager manager = DanRequestManager.getDataManager();
	private final String server = TestServer.get().baseUrl();

	/**
	 * Each answer the anonymous upload request dispatches, including null, is appended to the
	 * caller's list; the form helper below does the same.
	 */
	private static DanUploadRequest upload(String url, List<Object> answers) {
		return new DanUploadRequest() {
			public String getUrl() { return url; }
			public Class<? extends DanResponse> getResponseClass() { return Weather.class; }
			public void onDispatchMessage(Object answer) { answers.add(answer); }
		};
	}

	private static DanFormRequest form(String url, List<Object> answers) {
		return new DanFormRequest() {
			public String getUrl() { return url; }
			public Class<? extends DanResponse> getResponseClass() { return Weather.class; }
			public void onDispatchMessage(Object answer) { answers.add(answer); }
		};
	}

	@Test
	public void requestWithEmptyUrlIsAnsweredWithNullAndNotSent() {
		List<Object> got = new ArrayList<>();
		// With an empty URL, execute returns false and a single null answer is already in the list
		// when it returns, so no waiting is needed.
		assertFalse(upload("", got).execute(new HashMap<>(), manager));
		assertEquals(Collections.singletonList(null), got);
	}

	@Test
	public void failedRequestsArriveAsFailures() throws Exception {
		String closed;
		// Binding port 0 picks a free port, and closing the socket right away leaves an address
		// that refuses connections.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
		List<Object> got = new ArrayList<>();
		// The client's hashCode is what the tasks below are given to address it, and each
		// message's obj is collected.
		DanIClient client = msg -> got.add(msg.obj);
		manager.attach(client);
		// Four failure routes are covered: three tasks against the closed port and an upload to an
		// unknown path on the live server. Each answer must come back with state −1 and a non-null
		// msg.
		new DanNetTask(1, client.hashCode(), manager, 0, "t", closed, null, Weather.class, 0).execute();
		new DanGetTask(client.hashCode(), manager, 0, closed, null, Weather.class).execute();
		new DanFormPostTask(client.hashCode(), manager, 0, closed, null, Weather.class).execute();
		upload(server + "no/such/path", got).executeUpdate(new RequestParams(), manager);
		assertTrue(TestServer.waitFor(() -> got.size() == 4));
		for (Object answer : got) {
			assertEquals(-1, ((DanResponse) answer).getState());
			assertNotNull(((DanResponse) answer).msg);
		}
	}

	@Test
	public void deleteAndUploadSendTheirParameters() throws Exception {
		List<Object> got = new ArrayList<>();
		DanIClient client = msg -> got.add(msg.obj);
		manager.attach(client);
		HashMap<String, String> area = new HashMap<>();
		// The value here ends in a space, unlike the upload's value, and both requests must still
		// get ret_code 0.
		area.put("area", "衢州 ");
		new DanNetTask(5, client.hashCode(), manager, 0, "t", server + "9-2", area, Weather.class, 0).execute();
		upload(server + "9-2", got).executeUpdate(new RequestParams("area", "衢州"), manager);
		assertTrue(TestServer.waitFor(() -> got.size() == 2));
		for (Object answer : got) {
			// The comparison uses the Double 0.0, so the parsed map must hold this number as a
			// Double.
			assertEquals(0.0, ((Weather) answer).showapi_res_body.get("ret_code"));
		}
	}

	@Test
	public void formRequestsInARowEachGetTheirAnswer() throws Exception {
		List<Object> picture = new ArrayList<>();
		List<Object> weather = new ArrayList<>();
		// Two form requests are sent back to back, and each answer must land in its own list. The
		// picture path yields a failure with state −1, while the weather request gets a body.
		form(server + "wcity/app/file/image/a.png", picture).execute(null, null, manager);
		form(server + "9-2", weather).execute(null, null, manager);
		assertTrue(TestServer.waitFor(() -> picture.size() == 1 && weather.size() == 1));
		assertEquals(-1, ((DanResponse) picture.get(0)).getState());
		assertNotNull(((Weather) weather.get(0)).showapi_res_body);
	}

	@Test
	public void pullWhileOfflineEndsTheRefresh() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = Robolectric.setupActivity(Activity.class);
		PullToRefreshListView pull = new PullToRefreshListView(screen);
		screen.setContentView(pull);
		boolean[] loaded = { false };
		new DanPullToRefreshAdapter() {
			public View getView(int position, View view, ViewGroup parent) { return null; }
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }
			// The flag is set when the adapter receives data, which proves the initial load
			// completed before the network goes away.
			public ArrayList<DanData> onRefreshData(DanResponse response) { loaded[0] = true; return null; }
			public Class<? extends DanResponse> onGetResponseType() { return DanResponse.class; }
			public String onGetUrl() { return server + "wcity/app/findStartpage"; }
			public String onGetPageParameterKey() { return "pageNo"; }
			public void onSetRequestParams(HashMap<String, String> params) { }
			public DanIRequestManager onGetRequestManager() { return manager; }
		}.initListView(pull);
		// Idling the main looper for one second lets the adapter's initial load start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(TestServer.waitFor(() -> loaded[0]));
		// With the default network inactive, the pull below must end its refresh instead of
		// leaving the list refreshing.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
		// pullFromStart returns true only if it actually started a refresh.
		assertTrue(pull.pullFromStart());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void countdownStartedAgainTicksOncePerSecond() {
		int[] ticks = { 0 };
		DanTimerUtil.TimerListener counter = new DanTimerUtil.TimerListener() {
			public void onTiming(int time) { ticks[0]++; }
			public void onTimeOut() { }
		};
		// the screen opened, left and opened again before the countdown ends
		for (int i = 0; i < 2; i++) {
			// The timer is fetched by the same name on each pass, as a screen that is reopened
			// would do.
			DanTimerUtil timer = DanTimerUtil.getTimer("DanLibraryTest");
			timer.setCallBackInterface(counter);
			timer.startTimer(RuntimeEnvironment.getApplication());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second only one tick may have arrived, so starting the countdown again must
		// not add a second ticking source.
		assertEquals(1, ticks[0]);
	}
}
