/*
 * Checks the request path the screens use, from RequestAsyncTask through HttpRequest to
 * TestServer, and back as a Message on a recording handler. A helper posts token and timeStamp
 * parameters with request id 7 and waits for the Message. The tests expect what 0 for a code-200
 * answer with the parsed model, what 1 for any other code, and what 2 with a null obj when nothing
 * answers.
 */
package com.miriria.net;

import android.os.Message;

import com.miriria.TestServer;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.StartPageResponse;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The request path the screens use: RequestAsyncTask → HttpRequest → server → handler. */
@RunWith(RobolectricTestRunner.class)
public class RequestAsyncTaskTest {

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * The parser object passed in decides which response class ends up in msg.obj.
	 */
	private Message post(String url, String token, Object parser) throws Exception {
		TestServer.Recorder handler = new TestServer.Recorder();
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("token", token));
		// A fresh timeStamp is sent with each request.
		params.add(new BasicNameValuePair("timeStamp", String.valueOf(System.currentTimeMillis())));
		// The 7 is a caller-chosen request id; it must come back as msg.arg1.
		new RequestAsyncTask(RuntimeEnvironment.getApplication(), handler, url).startAsyncTask(7, params, parser);
		// Waits on the recorder for the Message the task sends to its handler.
		return handler.await();
	}

	@Test
	public void successAnswerArrivesAsWhatZeroWithTheParsedModel() throws Exception {
		Message msg = post(HttpUrl.BaseUrl + "findStartpage", "", new StartPageResponse());
		assertEquals(0, msg.what);
		assertEquals(7, msg.arg1);
		StartPageResponse res = (StartPageResponse) msg.obj;
		assertEquals(200, res.code);
		assertTrue(res.data.startpageList.size() > 0);
	}

	@Test
	public void otherCodeArrivesAsWhatOne() throws Exception {
		// An unknown token gives an answer whose code is not 200, which must arrive as what 1.
		Message msg = post(HttpUrl.BaseUrl + "user/getNewToken", "no-such-token", new BaseResponse());
		assertEquals(1, msg.what);
		assertTrue(((BaseResponse) msg.obj).code != 200);
	}

	@Test
	public void noAnswerArrivesAsWhatTwo() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and the socket closes at the end of the try
		// block, so nothing listens there when the request is sent.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Message msg = post("http://127.0.0.1:" + port + "/wcity/app/findStartpage", "", new StartPageResponse());
		assertEquals(2, msg.what);
		// With no answer there is no model, so obj stays null.
		assertNull(msg.obj);
	}
}
