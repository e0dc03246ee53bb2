/*
 * Tests the DOWNLOAD_IMAGE command against a local HTTP server. Each request names a URL, a target
 * path and a tag, and the game is told once per target with DOWNLOAD_IMAGE_FINISHED. That message
 * lists success, the saved path and every tag. The server serves a 4×4 PNG at /badge.png,
 * redirects /moved.png there, and answers 404 for anything else.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest
{
	private HttpServer server;
	private String base;
	private byte[] png;

	@Before
	public void serve() throws IOException
	{
		ShadowNativeBindings.reset();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a real PNG in memory so the served bytes are a decodable image.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();
		// Binds to loopback on port 0 so the system picks a free port; a backlog of 0 leaves the
		// default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new PngHandler());
		server.start();
		// Built from the chosen port; the redirect's Location header uses it too.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	class PngHandler implements HttpHandler
	{
		@Override
		public void handle(HttpExchange exchange) throws IOException
		{
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/moved.png"))
			{
				exchange.getResponseHeaders().add("Location", base + "/badge.png");
				// A length of -1 sends the response with no body.
				exchange.sendResponseHeaders(302, -1);
			}
			else if (path.equals("/badge.png"))
			{
				exchange.sendResponseHeaders(200, png.length);
				OutputStream body = exchange.getResponseBody();
				body.write(png);
				body.close();
			}
			else
			{
				exchange.sendResponseHeaders(404, -1);
			}
			// Closes the exchange on every branch so each request is finished.
			exchange.close();
		}
	}

	private List<String> finished(int count) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (ShadowNativeBindings.messages.size() < count && System.currentTimeMillis() < end)
		{
			// Idles the main looper each round so work posted back to it can send its message.
			// After 10 s it returns whatever arrived, and takeMessages clears the list.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return ShadowNativeBindings.takeMessages();
	}

	@Test
	public void requestsForOneFileAreMergedAndTheFileIsSaved() throws Exception
	{
		HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
		ShadowNativeBindings.takeMessages();
		File target = new File(activity.getCacheDir(), "badge.png");
		// Both requests share one target path. Only one message arrives and it reports success,
		// with both tags, even though the second URL would get a 404 from this server.
		NativeBindings.HandleNativeCommand("DOWNLOAD_IMAGE", base + "/moved.png", target.getPath(), "a");
		NativeBindings.HandleNativeCommand("DOWNLOAD_IMAGE", base + "/other.png", target.getPath(), "b");

		List<String> messages = finished(1);
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith("DOWNLOAD_IMAGE_FINISHED [true, " + target.getPath() + ", ["));
		assertTrue(messages.get(0).contains("a") && messages.get(0).contains("b"));
		assertTrue(target.length() > 0);
	}

	@Test
	public void aFailedDownloadIsReportedWithoutAFile() throws Exception
	{
		HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
		ShadowNativeBindings.takeMessages();
		File target = new File(activity.getCacheDir(), "missing.png");
		// Nothing is expected to listen on port 1, so the report is false with an empty path and
		// the single tag.
		NativeBindings.HandleNativeCommand("DOWNLOAD_IMAGE", "http://127.0.0.1:1/none.png", target.getPath(), "c");
		assertEquals("DOWNLOAD_IMAGE_FINISHED [false, , [c]]", finished(1).get(0));
	}
}
