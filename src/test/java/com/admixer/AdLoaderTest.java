/*
 * Tests AdLoader on its own, recording each event as its code followed by p1. The tests cover bad
 * or missing answers, an unreachable server, stop before delivery, and how createAdView builds a
 * view, loads it and reports its errors.
 */
package com.admixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.webkit.WebView;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest extends ServerTestBase {

	AdLoader loader(String appCode) {
		APAdInfo info = new APAdInfo();
		info.appCode = appCode;
		AdLoader loader = new AdLoader(RuntimeEnvironment.getApplication(), info);
		loader.setEventHandler((code, p1, p2, param) -> events.add(code + " " + p1));
		return loader;
	}

	AdLoader load(String appCode) throws InterruptedException {
		AdLoader loader = loader(appCode);
		loader.load();
		runUntil(() -> !events.isEmpty());
		return loader;
	}

	/**
	 * Resets the URL after the test that points it at a closed port, so later tests reach the
	 * server again.
	 */
	@After
	public void pointBackAtTheServer() {
		APConfig.adServerUrl = server.url();
	}

	@Test
	public void badOrMissingAnswersArePacketErrors() throws Exception {
		for (String appCode : new String[] { "not_json", "no_ads" }) {
			events.clear();
			AdLoader loader = load(appCode);
			assertEquals(appCode, List.of("1 " + APConfig.ERR_PACKET_ERROR), events);
			assertEquals(0, loader.getAdCount());
		}

		int closedPort;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		APConfig.adServerUrl = "http://localhost:" + closedPort + "/ad";
		events.clear();
		load("banner");
		assertEquals(List.of("1 " + APConfig.ERR_PACKET_ERROR), events);
	}

	@Test
	public void nothingIsSentAfterStop() throws Exception {
		AdLoader loader = loader("banner");
		server.lastQuery = null;
		loader.load();
		// stop comes right after load, before the fetch thread can post, yet the posted event must
		// still be dropped.
		loader.stop();
		// Waiting until the server has seen the request, then sleeping and idling, gives the post
		// time to arrive before checking that nothing was delivered.
		runUntil(() -> server.lastQuery != null);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(), events);
	}

	@Test
	public void adViewIsMadeOnceLoadedOnceAndReportsPageErrors() throws Exception {
		AdLoader loader = load("List2x2");
		assertEquals(4, loader.getPageSize());

		// Index 4 exists because the List2x2 answer has at least five ads; the view is made
		// without loading.
		WebView view = loader.createAdView(4, false);
		assertNull(shadowOf(view).getLastLoadedUrl());
		// The second call returns the same view and only now loads its URL.
		assertSame(view, loader.createAdView(4, true));
		assertEquals("http://example.com/ads/list2x2/5", shadowOf(view).getLastLoadedUrl());

		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "http://example.com/ads/list2x2/5");
		// The page error arrives as a second event 1, after the success.
		assertEquals(List.of("1 " + APConfig.ERR_SUCCESS, "1 " + APConfig.ERR_WEBVIEW_ERROR), events);
	}
}
