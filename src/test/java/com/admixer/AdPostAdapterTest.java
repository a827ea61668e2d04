/*
 * Tests AdPostAdapter with a listener that records received, or the code and message of a failure.
 * runFor advances the main looper so that posted results run. The tests cover the first result,
 * results that arrive after delivery and are held until reload replays them, a missing app code,
 * and closing with a reload still pending.
 */
package com.admixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

@RunWith(RobolectricTestRunner.class)
public class AdPostAdapterTest {
	final List<String> events = new ArrayList<String>();
	Activity activity;
	RelativeLayout rootView;
	AdPostAdapter adapter;

	@Before
	public void setUp() {
		// hasStoredResult is static and would otherwise carry a held result from one test into the
		// next.
		AdPostAdapter.hasStoredResult = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		rootView = new RelativeLayout(activity);
		adapter = new AdPostAdapter();
		adapter.initAdapter("channel", new AdInfo(), new BaseAdAdapter.AdAdapterListener() {
			public void onAdReceived(BaseAdAdapter adapter) { events.add("received"); }
			public void onAdReceiveAdFailed(BaseAdAdapter adapter, int code, String msg) { events.add(code + " " + msg); }
		});
	}

	static void runFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void loadShowsThePartnerViewAndReportsOnce() {
		assertTrue(adapter.loadAd(activity, rootView));
		runFor(100);

		assertSame(adapter.getView(), rootView.getChildAt(0));
		assertEquals(View.VISIBLE, adapter.getView().getVisibility());
		assertEquals(List.of("received"), events);
	}

	@Test
	public void resultAfterTheDeliveredOneIsReplayedOnReload() {
		adapter.loadAd(activity, rootView);
		runFor(100);
		// A result arriving after this round's result was delivered is held rather than delivered.
		adapter.onReceive(103);
		assertEquals(List.of("received"), events);

		adapter.reload();
		runFor(100);
		// reload replays the held 103 as a failure with ERROR_NO_ADS as the message.
		assertEquals(List.of("received", "103 ERROR_NO_ADS"), events);

		// 104, approval pending, counts as a receipt, and is replayed as one
		adapter.onReceive(104);
		adapter.reload();
		runFor(100);
		assertEquals(List.of("received", "103 ERROR_NO_ADS", "received"), events);
	}

	@Test
	public void loadWithoutAppCodeAddsNothing() {
		// With a null app code loadAd returns false and adds no view.
		adapter.initAdapter(null, new AdInfo(), null);

		assertFalse(adapter.loadAd(activity, rootView));
		assertEquals(0, rootView.getChildCount());
	}

	@Test
	public void closeDropsThePendingResult() {
		adapter.loadAd(activity, rootView);
		runFor(100);
		// reload schedules the replay, and closeAdapter right after must cancel it: reloadTask is
		// cleared, the view is released and no second event comes.
		adapter.reload();
		adapter.closeAdapter();
		runFor(100);

		assertNull(adapter.getView());
		assertNull(adapter.reloadTask);
		assertEquals(List.of("received"), events);
	}
}
