/*
 * Robolectric tests of APAdInterstitial against the server from ServerTestBase. They cover
 * loading, display of each layout and its dialog pages, the next button, closing by button or back
 * key, and clicks inside an ad. The listener appends each callback to events, and load waits with
 * runUntil until the first one arrives, so every test starts from exactly one load result.
 */
package com.admixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

@RunWith(RobolectricTestRunner.class)
public class APAdInterstitialTest extends ServerTestBase {
	Activity activity;
	APAdInterstitial interstitial;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		interstitial = new APAdInterstitial();
		interstitial.setListener(new APAdInterstitial.APAdInterstitialListener() {
			public void onReceviedAd(APAdInterstitial sender) { events.add("received"); }
			public void onFailedToReceiveAd(APAdInterstitial sender, int code, String msg) { events.add("failed " + code); }
			public void onDisplayedAd(APAdInterstitial sender) { events.add("displayed"); }
			public void onClickedAd(APAdInterstitial sender) { events.add("clicked"); }
		});
	}

	void load(String appCode) throws InterruptedException {
		APAdInfo info = new APAdInfo();
		info.appCode = appCode;
		// The query check below expects banner=0 even though this is set, so loadAd is expected to
		// request an interstitial regardless.
		info.isBanner = true;
		interstitial.loadAd(activity, info);
		runUntil(() -> !events.isEmpty());
	}

	void display(String appCode) throws InterruptedException {
		load(appCode);
		assertTrue(interstitial.displayAd());
		assertTrue(interstitial.dialog.isShowing());
	}

	@Test
	public void loadAsksForAnInterstitialSet() throws Exception {
		load("FrontFull");

		assertEquals(List.of("received"), events);
		assertTrue(server.lastQuery.startsWith("app_code=FrontFull&banner=0"));
		// The server's FrontFull answer carries three ads.
		assertEquals(3, interstitial.adLoader.getAdCount());
	}

	@Test
	public void unknownAppCodeIsNotReadyToDisplay() throws Exception {
		load("unknown");

		// An app code the server does not know ends as a packet error, and afterwards there is
		// nothing to display.
		assertEquals(List.of("failed " + APConfig.ERR_PACKET_ERROR), events);
		assertFalse(interstitial.displayAd());
	}

	@Test
	public void displayOpensTheServersLayoutWithItsPages() throws Exception {
		String[] layouts = { "FrontFull", "FrontHalf", "List2x1", "List2x2", "List8x1" };
		// FrontFull's 3 ads at one per page make 3 pages; the other counts follow from getPageSize
		// and the number of ads the server returns for that layout.
		int[] pages = { 3, 2, 2, 2, 1 };
		for (int n = 0; n < layouts.length; n++) {
			events.clear();
			display(layouts[n]);

			assertEquals(List.of("received", "displayed"), events);
			assertEquals(AdLayoutType.valueOf(layouts[n]), interstitial.pager.layoutType);
			assertEquals(pages[n], interstitial.pager.getChildCount());
			assertEquals(View.VISIBLE, interstitial.pager.findPageView(0).getVisibility());
			// Displaying locks the activity to portrait.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
			// A second displayAd while the dialog is open is expected to return false.
			assertFalse(interstitial.displayAd());
			// stop ends this round, so the next layout starts from a fresh load.
			interstitial.stop();
		}
	}

	@Test
	public void pagerGivesABandSetOnePagePerAd() throws Exception {
		load("banner");
		// A pager built directly, without displayAd, to check that a Band answer still gets one
		// page per ad.
		APAdPager pager = new APAdPager(activity, new Rect(0, 0, 1080, 1920));

		pager.setAdLoader(interstitial.adLoader);
		assertEquals(1, pager.getChildCount());
		assertEquals(View.VISIBLE, pager.findPageView(0).getVisibility());
	}

	@Test
	public void nextButtonShowsTheNextPageAndWraps() throws Exception {
		display("FrontFull");
		APAdPager pager = interstitial.pager;
		WebView secondAd = interstitial.adLoader.createAdView(1, false);
		// Only the visible page's ad is loaded at display time; the second ad's WebView has no URL
		// yet.
		assertNull(shadowOf(secondAd).getLastLoadedUrl());

		// The click moves to page 1, swaps visibility and only then loads that page's ad.
		interstitial.nextButton.performClick();
		assertEquals(1, pager.getCurrentPage());
		assertEquals(View.INVISIBLE, pager.findPageView(0).getVisibility());
		assertEquals(View.VISIBLE, pager.findPageView(1).getVisibility());
		assertEquals("http://example.com/ads/frontfull/2", shadowOf(secondAd).getLastLoadedUrl());

		// Two more clicks go from page 1 to page 2 and then wrap back to page 0, since FrontFull
		// has 3 pages.
		interstitial.nextButton.performClick();
		interstitial.nextButton.performClick();
		assertEquals(0, pager.getCurrentPage());
		assertEquals(View.VISIBLE, pager.findPageView(0).getVisibility());
	}

	@Test
	public void closeButtonDismissesAndGivesTheOrientationBack() throws Exception {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		display("FrontFull");
		Dialog dialog = interstitial.dialog;
		// Index 1 in the pager's parent is the close button in this layout.
		View closeButton = ((ViewGroup) interstitial.pager.getParent()).getChildAt(1);

		closeButton.performClick();
		// The dismissal is handled through the main looper, so the looper is drained before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		// Closing releases the loader and restores the orientation that was requested before
		// display.
		assertNull(interstitial.adLoader);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void backKeyAlsoGivesTheOrientationBack() throws Exception {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		display("FrontHalf");

		// The back key takes the same path as the close button: the loader is released and
		// landscape comes back.
		interstitial.dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(interstitial.adLoader);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void clickInsideAnAdOpensItsUrl() throws Exception {
		display("List2x2");
		WebView ad = interstitial.adLoader.createAdView(0, false);

		// Calls the client the way a followed link would; the interstitial is expected to start an
		// ACTION_VIEW for that URL and report clicked.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://example.com/landing");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/landing", intent.getDataString());
		assertEquals(List.of("received", "displayed", "clicked"), events);
	}
}
