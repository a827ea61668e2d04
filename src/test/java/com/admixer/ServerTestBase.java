/*
 * Shares one local ad server among all tests of a subclass, started once before them and stopped
 * once after; runUntil runs main-looper tasks, such as listener callbacks, on the test thread.
 */
package com.admixer;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import adserver.AdServer;
import android.os.Looper;

/**
 * Starts the ad server stand-in for a test class, points APConfig at it, and keeps the listener
 * calls that a test hears in events.
 */
public abstract class ServerTestBase {
	static AdServer server;
	/**
	 * JUnit builds a new instance for each test method, so every test begins with an empty list.
	 */
	final List<String> events = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws IOException {
		server = new AdServer();
		APConfig.adServerUrl = server.url();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done holds, for 5 s at most. */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		// Returns without failing on timeout, so the test's own assertions must catch a condition
		// that never held.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
