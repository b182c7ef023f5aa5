package com.quasavio.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helper: the stand-in servers on 127.0.0.1, and waiting for the app's background work. */
public final class Host {
	private Host() {
	}

	/** Starts the stand-in server once per JVM and points the app's server settings at it. */
	public static synchronized void servers() throws Exception {
		if (System.getProperty("quasavio.server") == null) {
			String url = "http://127.0.0.1:" + StubServer.start(0, "stubs/server").getAddress().getPort();
			System.setProperty("quasavio.server", url);
			System.setProperty("quasavio.geocoder", url);
			System.setProperty("quasavio.maps", url);
		}
	}

	/** Runs the main looper until condition holds, for at most 15 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
