/*
 * Tests LocationCommand with Robolectric's LocationManager. The tests cover a simulated fix that
 * is stored and sent with a banner request, the fallback from the GPS to the network provider when
 * no fix comes, and the error codes for a disabled provider and for no enabled provider. setUp
 * clears the static recentLocation and activeCommand, so no test sees another's state.
 */
package com.admixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class LocationCommandTest extends ServerTestBase {
	Context context;
	LocationManager locationManager;
	LocationCommand command;

	@Before
	public void setUp() {
		LocationCommand.recentLocation = null;
		LocationCommand.activeCommand = null;
		context = Robolectric.buildActivity(Activity.class).setup().get();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		command = new LocationCommand(context);
		command.setOnCommandResult(cmd -> events.add("fired " + ((LocationCommand) cmd).errorCode));
	}

	static Location location(String provider) {
		Location location = new Location(provider);
		// Both values are exact in binary, so the query text is predictable: lat=37.5 and
		// lng=127.25.
		location.setLatitude(37.5);
		location.setLongitude(127.25);
		return location;
	}

	@Test
	public void fixIsTakenOnceAndCarriedByTheAdRequest() throws Exception {
		LocationCommand.tryUpdateLocation(context);
		LocationCommand active = LocationCommand.activeCommand;
		// The fix is given for whichever provider the active command chose.
		shadowOf(locationManager).simulateLocation(location(active.provider));
		shadowOf(Looper.getMainLooper()).idle();

		// Once a fix arrives, activeCommand is cleared.
		assertNull(LocationCommand.activeCommand);
		assertEquals(37.5, LocationCommand.getRecentLocation().getLatitude(), 0);

		APAdInfo info = new APAdInfo();
		info.appCode = "banner";
		// useGPSInfo makes the request carry the stored fix.
		info.useGPSInfo = true;
		APAdView adView = new APAdView(context);
		adView.loadAd(info);
		runUntil(() -> adView.getChildCount() > 0);
		assertTrue(server.lastQuery, server.lastQuery.endsWith("&lat=37.5&lng=127.25"));
	}

	@Test
	public void noFixSwitchesFromGpsToNetworkThenFails() {
		// With network disabled the command starts on GPS; enabling network afterwards lets the
		// fallback pick it up.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		command.execute();
		assertEquals(LocationManager.GPS_PROVIDER, command.provider);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		// After 10 s without a fix the command has switched to network without firing; after 10 s
		// more without a fix it fires ERR_LOC_NO_INFO.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(LocationManager.NETWORK_PROVIDER, command.provider);
		assertEquals(List.of(), events);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(List.of("fired " + LocationCommand.ERR_LOC_NO_INFO), events);
	}

	@Test
	public void noProviderOrADisabledOneEndsInItsErrorCode() {
		command.execute();
		// Disabling the chosen provider while the command waits ends it with
		// ERR_LOC_PROVIDER_DISABLED.
		shadowOf(locationManager).setProviderEnabled(command.provider, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("fired " + LocationCommand.ERR_LOC_PROVIDER_DISABLED), events);

		// With every provider disabled, a new command fires ERR_LOC_NO_PERMISSION, which is the
		// second event recorded, at index 1.
		for (String provider : locationManager.getAllProviders())
			shadowOf(locationManager).setProviderEnabled(provider, false);
		LocationCommand second = new LocationCommand(context);
		second.setOnCommandResult(cmd -> events.add("fired " + ((LocationCommand) cmd).errorCode));
		second.execute();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("fired " + LocationCommand.ERR_LOC_NO_PERMISSION, events.get(1));
	}
}
