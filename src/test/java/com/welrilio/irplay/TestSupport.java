/*
 * Lets tests wait for the app's background work and save remotes. download fetches each number in
 * turn through IRApp.downloadRemote, and waitFor runs the main looper until the finish message for
 * that number arrives.
 */
package com.welrilio.irplay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrilio.irplay.controller.IRApp;
import com.welrilio.irplay.data.IRPLAY;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's background work, and saves remotes from the stub server as the app does. */
public final class TestSupport {

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs the handler messages posted from background threads; the short sleep
			// gives those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static IRApp download(String... numbers) throws Exception {
		StubServer.serve(StubServer.DEFAULT_FOLDER);
		IRApp app = (IRApp) RuntimeEnvironment.getApplication();
		for (String number : numbers) {
			// This is a one-element array because the handler can only capture an effectively
			// final variable; |= keeps it true once it is set.
			boolean[] finished = {false};
			app.downloadRemote(number, new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					finished[0] |= msg.what == IRPLAY.HANDLER_DOWNLOAD_FINISH;
				}
			});
			waitFor(() -> finished[0]);
		}
		return app;
	}

	private TestSupport() {
	}
}
