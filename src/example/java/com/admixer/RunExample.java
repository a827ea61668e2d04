/*
 * Starts an AdServer, points APConfig.adServerUrl at it and builds ExampleActivity under
 * Robolectric. It then drives the main looper until the activity has heard three load results or
 * ten seconds have passed. Finally it prints the interstitial dialog's layout and page count if
 * the dialog is showing, and stops the server.
 */
package com.admixer;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import android.os.Looper;

import com.admixer.example.ExampleActivity;

/**
 * Runs the example host app under Robolectric against the ad server stand-in, on this machine:
 * mvn -q test -Dtest=RunExample [-Dbanner=APP_CODE] [-Dinterstitial=APP_CODE]
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	@Test
	public void run() throws Exception {
		AdServer server = new AdServer();
		// Must be set before the activity is built, because onCreate sends all three requests
		// straight away.
		APConfig.adServerUrl = server.url();
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		long end = System.currentTimeMillis() + 10000;
		// Results are posted from background threads to the main looper, which only runs when
		// idled here by hand. Three is one result each from the banner, the interstitial and the
		// adapter.
		while (activity.results < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		APAdInterstitial interstitial = APAdInterstitial.instance;
		if (interstitial.dialog != null && interstitial.dialog.isShowing())
			System.out.println("dialog: " + interstitial.pager.layoutType + ", " + interstitial.pager.getChildCount() + " pages");
		server.stop();
	}
}
