/*
 * Builds a request URL from APAdInfo and the parent rect, fetches the answer on a new thread and
 * parses it into URLs, title, layout and extras. The result is then posted to the main thread as
 * event 1. WebViews are made later on demand by createAdView, so createAdView and getPageSize only
 * mean something after readAnswer has run. Every event, including those from each view's
 * AdViewClient, passes through sendEvent, which holds the stopped check.
 */
package com.admixer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Asks the ad server (APConfig.adServerUrl) for the ads of one APAdInfo and makes one WebView per
 * ad. The answer is JSON:
 * {"network":"Demo","title":"...","layout":"FrontFull","extras":{"ext_color":"FF8000"},"ads":[{"url":"http://..."}]}
 * Events reach the AdEventHandler on the main thread; after stop() nothing more is sent.
 */
public class AdLoader {
	Context context;
	APAdInfo adInfo;
	AdEventHandler eventHandler;
	Rect parentRect;
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * volatile so that a stop() call from any thread is seen by sendEvent on the main thread.
	 */
	volatile boolean stopped;

	/**
	 * Empty defaults until an answer is read, so after a failed load getAdCount is 0 and
	 * getPageSize is 1 (Band falls to the default case).
	 */
	String networkName = "";
	Bundle extras = new Bundle();
	String title = "";
	AdLayoutType layoutType = AdLayoutType.Band;
	String[] adUrls = new String[0];
	/**
	 * adViews, adLoaded and adUrls are replaced together in readAnswer and always have the same
	 * length.
	 */
	WebView[] adViews = new WebView[0];
	boolean[] adLoaded = new boolean[0];

	public AdLoader(Context context, APAdInfo adInfo) {
		this.context = context;
		this.adInfo = adInfo;
	}

	public void setEventHandler(AdEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public void setParentRect(Rect parentRect) {
		this.parentRect = parentRect;
	}

	/**
	 * Sends the request on a background thread; the result comes back as event 1.
	 */
	public void load() {
		// requestUrl reads LocationCommand.getRecentLocation(), which may still be null at this
		// point; lat and lng are then left out of this request.
		if (adInfo.useGPSInfo)
			LocationCommand.tryUpdateLocation(context);
		// The URL is built on the calling thread, before the fetch thread starts.
		final String url = requestUrl();
		Logger.writeLog(Logger.LogLevel.Debug, "Ad request : " + url);

		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = APConfig.ERR_SUCCESS;
				String message = null;
				// Any exception becomes ERR_PACKET_ERROR with its toString as the message. That
				// covers a non-200 status, a timeout, bad JSON, an empty ads array and an unknown
				// layout name thrown by valueOf.
				try {
					readAnswer(fetch(url));
				} catch (Exception e) {
					result = APConfig.ERR_PACKET_ERROR;
					message = e.toString();
				}
				final int resultCode = result;
				final String resultMsg = message;
				// Posting keeps every listener call on the main thread; whether the loader was
				// stopped is checked there, at delivery, not on this thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						sendEvent(1, resultCode, resultMsg);
					}
				});
			}
		}).start();
	}

	public void stop() {
		stopped = true;
	}

	String requestUrl() {
		StringBuilder url = new StringBuilder(APConfig.adServerUrl);
		// Example: app code FrontFull on a non-banner with no rect gives
		// ?app_code=FrontFull&banner=0.
		url.append("?app_code=").append(Uri.encode(adInfo.appCode));
		url.append("&banner=").append(adInfo.isBanner ? 1 : 0);
		// Example: a 320x50 rect adds &w=320&h=50.
		if (parentRect != null)
			url.append("&w=").append(parentRect.width()).append("&h=").append(parentRect.height());
		Location location = adInfo.useGPSInfo ? LocationCommand.getRecentLocation() : null;
		// Coordinates are appended after w and h, so the query ends in the lat and lng pair.
		if (location != null)
			url.append("&lat=").append(location.getLatitude()).append("&lng=").append(location.getLongitude());
		return url.toString();
	}

	static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// 10 s for connecting and 10 s for each read, so a server that does not answer ends in an
		// exception on the fetch thread.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			// Any status other than 200 is thrown, with the status in the message.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The whole body is buffered in memory before it is decoded as UTF-8.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			// disconnect runs both on success and on every throw.
			connection.disconnect();
		}
	}

	/**
	 * ads must be a non-empty array whose entries all have a url; the URLs are collected into a
	 * local array first, so a missing url changes no field.
	 */
	void readAnswer(String answer) throws JSONException {
		JSONObject json = new JSONObject(answer);
		JSONArray ads = json.getJSONArray("ads");
		if (ads.length() == 0)
			throw new JSONException("no ad");
		String[] urls = new String[ads.length()];
		for (int n = 0; n < urls.length; n++)
			urls[n] = ads.getJSONObject(n).getString("url");
		// A missing layout falls back to Band; an unknown name throws from valueOf, and load
		// reports it as a packet error.
		layoutType = AdLayoutType.valueOf(json.optString("layout", AdLayoutType.Band.name()));
		networkName = json.optString("network");
		title = json.optString("title");
		JSONObject ext = json.optJSONObject("extras");
		if (ext != null) {
			for (Iterator<String> keys = ext.keys(); keys.hasNext();) {
				String key = keys.next();
				// Extras are added to the existing Bundle under their JSON keys, for example
				// ext_color with FF8000.
				extras.putString(key, ext.getString(key));
			}
		}
		// The arrays are set last and sized to the URL count, so createAdView indexes run from 0
		// to count minus 1.
		adViews = new WebView[urls.length];
		adLoaded = new boolean[urls.length];
		adUrls = urls;
	}

	void sendEvent(int eventCode, int p1, Object param) {
		// Drops the event after stop() or when no handler is set; p2 is always passed as 0.
		if (!stopped && eventHandler != null)
			eventHandler.handleSingleEvent(eventCode, p1, 0, param);
	}

	public String getTitle() {
		return title;
	}

	public AdLayoutType getLayoutType() {
		return layoutType;
	}

	public int getAdCount() {
		return adUrls.length;
	}

	/**
	 * Ads shown on one page of the interstitial.
	 */
	public int getPageSize() {
		// Examples: List2x2 gives 4 ads per page, List2x1 gives 2, List8x1 puts every ad on one
		// page, and FrontFull, FrontHalf and Band give 1.
		switch (layoutType) {
		case List2x1:
			return 2;
		case List2x2:
			return 4;
		case List8x1:
			return getAdCount();
		default:
			return 1;
		}
	}

	/**
	 * One WebView per ad index, made on the first call and returned again later. load starts
	 * loading the ad's url, once.
	 */
	public WebView createAdView(int index, boolean load) {
		// index must be below getAdCount(), or the array access throws.
		WebView view = adViews[index];
		if (view == null) {
			view = new WebView(context);
			// Each view gets its own client, so links followed inside it become click events.
			view.setWebViewClient(new AdViewClient());
			adViews[index] = view;
		}
		// adLoaded stops a second call with load true from reloading the same URL. A view first
		// made with load false can be loaded later by calling again with true.
		if (load && !adLoaded[index]) {
			adLoaded[index] = true;
			view.loadUrl(adUrls[index]);
		}
		return view;
	}

	/**
	 * A link followed inside an ad is a click (event 2) and is not navigated to here.
	 */
	class AdViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			sendEvent(2, 0, url);
			// Returning true keeps the WebView from navigating itself; the event's receiver
			// decides what to do with the URL.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A page error arrives as another event 1 after the load result has already been sent,
			// with the error description as the message.
			sendEvent(1, APConfig.ERR_WEBVIEW_ERROR, description);
		}
	}
}
