/*
 * Runs HttpFetcher and RequestSender against an in-process HttpServer on a loopback port chosen by
 * the OS. The test class is both the request handler and the error callback. Every request path
 * and every reported error is appended to seen, so a test can assert the exact sequence of
 * requests and errors. seen is also the monitor that the retry test waits on.
 */
package com.ironsource.mediationsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ironsource.mediationsdk.MediationCallbacks;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest implements HttpHandler, MediationCallbacks.ErrorCallback {

	HttpServer server;
	String base;
	final List<String> seen = new ArrayList<>();

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	// "/NNN/body": answers NNN with the body; "/flaky": 500 the first time, then 200
	@Override public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int code;
		synchronized (seen) {
			seen.add(path);
			// /404/missing takes its status from characters 1 to 3 of the path. /flaky gives 500
			// only while it is the first entry in seen, so it works only as a test's first
			// request. notifyAll wakes a test waiting for the next request.
			code = path.equals("/flaky") ? (seen.size() == 1 ? 500 : 200) : Integer.parseInt(path.substring(1, 4));
			seen.notifyAll();
		}
		// Whatever follows /NNN/ is the body, with each _ turned into a newline: /200/line1_line2
		// sends two lines, which fetch returns as line1line2.
		byte[] body = path.length() > 5 ? path.substring(5).replace('_', '\n').getBytes("UTF-8") : new byte[0];
		// A length of -1 makes HttpServer send no body, as for /200 and its empty body.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@Override public void onError(String message) {
		// Errors go into the same list as paths, so their place among the requests is checked too.
		seen.add("error: " + message);
	}

	@Test
	public void fetchGivesTheBodyOrNull() throws Exception {
		assertEquals("line1line2", HttpFetcher.fetch(base + "/200/line1_line2", this));
		assertNull(HttpFetcher.fetch(base + "/400/bad", this));
		assertNull(HttpFetcher.fetch(base + "/200", this));
		assertNull(HttpFetcher.fetch(base + "/404/missing", this));
		server.stop(0);
		assertNull(HttpFetcher.fetch(base + "/200/down", this));
		// Only the 400 led to an error callback. The 200 without a body, the 404 and the stopped
		// server each give null without one, and the last request never reached the handler.
		assertEquals("[/200/line1_line2, /400/bad, error: Bad Request - 400, /200, /404/missing]", seen.toString());
	}

	@Test
	public void aFailedRequestIsRetriedAfterTheDelay() throws Exception {
		long start = System.currentTimeMillis();
		// With retry on and a delay of 1, the first request is made before send returns and the
		// retry arrives at least 1000 ms after start, as checked below.
		RequestSender.send(base + "/flaky", true, 1);
		synchronized (seen) {
			assertEquals(1, seen.size());
			seen.wait(5000);
			assertEquals(2, seen.size());
		}
		assertEquals(true, System.currentTimeMillis() - start >= 1000);
		// With false, the 503 is not retried. With true and a delay of 0, the 500 is sent twice,
		// for five entries in all.
		RequestSender.send(base + "/503", false, 0);
		RequestSender.send(base + "/500", true, 0);
		synchronized (seen) {
			// Waits once at most; a request still missing after that fails the final assertion.
			if (seen.size() < 5) {
				seen.wait(5000);
			}
		}
		assertEquals("[/flaky, /flaky, /503, /500, /500]", seen.toString());
	}
}
