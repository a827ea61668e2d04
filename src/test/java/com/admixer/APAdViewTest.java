/*
 * Robolectric tests of the banner APAdView against the server from ServerTestBase. They cover the
 * request query, the background colour taken from the answer's extras, the ad WebView's height and
 * vertical alignment, failure on an unknown app code, removal on stop, and clicks that open the
 * landing URL.
 */
package com.admixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.RelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class APAdViewTest extends ServerTestBase {
	Activity activity;
	APAdView adView;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		adView = new APAdView(activity);
		adView.setListener(new APAdView.APAdViewListener() {
			public void onReceviedAd(APAdView view) { events.add("received"); }
			public void onFailedToReceiveAd(APAdView view, int code, String msg) { events.add("failed " + code); }
			public void onClieckedAd(APAdView view) { events.add("clicked"); }
		});
	}

	WebView loadBanner(String appCode, AdInfo.RTBVerticalAlign align) throws InterruptedException {
		APAdInfo info = new APAdInfo();
		info.appCode = appCode;
		info.verticalAlign = align;
		adView.setParentRect(new Rect(0, 0, 320, 50));
		// loadAd is called twice on purpose: exactly one child WebView must remain, or loadBanner
		// returns null.
		adView.loadAd(info);
		adView.loadAd(info);
		runUntil(() -> !events.isEmpty());
		// null means no single ad view was added, as happens on failure.
		return adView.getChildCount() == 1 ? (WebView) adView.getChildAt(0) : null;
	}

	@Test
	public void bannerShowsTheAdInItsColourHeightAndPlace() throws Exception {
		WebView ad = loadBanner("banner", AdInfo.RTBVerticalAlign.Bottom);

		assertEquals(List.of("received"), events);
		// w and h come from the 320x50 parent rect.
		assertTrue(server.lastQuery.startsWith("app_code=banner&banner=1&w=320&h=50"));
		// The answer's ext_color extra FF8000 becomes the background colour, red 255, green 128,
		// blue 0.
		assertEquals(Color.rgb(0xFF, 0x80, 0x00), ((ColorDrawable) adView.getBackground()).getColor());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		// The height is 50 dp converted by the display density, not the rect's 50 px.
		assertEquals(DisplayUtil.PixelFromDP(activity, 50), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals("http://example.com/ads/banner", shadowOf(ad).getLastLoadedUrl());

		// stop takes the ad view out of the banner.
		adView.stop();
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void caulyBannerIs48dpTallAndTopAligned() throws Exception {
		// This app code is expected to give a 48 dp view, aligned with the top because Top is
		// requested.
		WebView ad = loadBanner("cauly_banner", AdInfo.RTBVerticalAlign.Top);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		assertEquals(DisplayUtil.PixelFromDP(activity, 48), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
	}

	@Test
	public void unknownAppCodeFailsWithPacketError() throws Exception {
		assertNull(loadBanner("unknown", AdInfo.RTBVerticalAlign.Center));
		assertEquals(List.of("failed " + APConfig.ERR_PACKET_ERROR), events);
	}

	@Test
	public void clickInsideTheBannerOpensItsUrl() throws Exception {
		WebView ad = loadBanner("banner", AdInfo.RTBVerticalAlign.Center);

		// true means the WebView does not navigate; the banner opens the URL with ACTION_VIEW
		// instead.
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://example.com/landing"));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.com/landing"), intent.getData());
		assertEquals(List.of("received", "clicked"), events);
	}
}
