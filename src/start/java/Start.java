/*
 * Serves the default remotes folder, installs the IR emitter and opens the title screen. It then
 * waits 2.5 s of real time for that screen to start its next one, opens that screen from the
 * captured intent, and prints the screen that one starts next.
 */
import android.app.Activity;
import android.content.Intent;

import com.welrilio.irplay.builtin.RemoteActivity;
import com.welrilio.irplay.builtin.TitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.IrEmitter;
import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric on a phone with IR (the emitter stand-in) and prints each
 * screen that opens. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.serve(StubServer.DEFAULT_FOLDER);
		IrEmitter.install();
		Activity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		System.out.println("Screen: " + title.getClass().getName());
		// Gives the title screen's wait time to pass before its next started screen is read.
		Thread.sleep(2500);
		Intent next = shadowOf(title).getNextStartedActivity();
		Activity remote = Robolectric.buildActivity(RemoteActivity.class, next).setup().get();
		System.out.println("Screen: " + remote.getClass().getName());
		next = shadowOf(remote).getNextStartedActivity();
		System.out.println("Screen: " + next.getComponent().getClassName());
	}
}
