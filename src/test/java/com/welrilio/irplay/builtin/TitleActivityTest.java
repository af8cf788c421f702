/*
 * Checks TitleActivity with and without an IR emitter: the splash background and the later start
 * of RemoteActivity, startup under a German locale, and the dialog that ends the app when IR is
 * missing.
 */
package com.welrilio.irplay.builtin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.welrilio.irplay.controller.IRApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.IrEmitter;

import static com.welrilio.irplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	@Test
	public void withIrShowsSplashThenOpensRemoteScreen() throws Exception {
		IrEmitter.install();
		TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The splash view is the content's first child, with its background from R.drawable.title.
		assertEquals(R.drawable.title,
				shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());
		assertFalse(activity.isFinishing());

		// The splash closes after a delay; waitFor idles until the activity finishes and
		// RemoteActivity has been started.
		waitFor(activity::isFinishing);
		assertEquals(RemoteActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "de")
	public void startsWhereNumbersUseDecimalComma() {
		IrEmitter.install();
		TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertEquals(1f, ((IRApp) activity.getApplication()).getRatio(), 0f);
	}

	@Test
	public void withoutIrShowsDialogWhoseConfirmClosesApp() {
		IrEmitter.remove();
		TitleActivity activity = Robolectric.buildActivity(TitleActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_cannot_support_ir), shadowOf(dialog).getMessage());
		// The dialog is not cancelable, so back or an outside touch can't close it.
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Confirming closes the app without opening any other screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
