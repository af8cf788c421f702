/*
 * Exercises the remote list screen on two saved remotes by deleting, renaming and dragging rows.
 * The app's remote list changes only when back is pressed, while a removed remote's folder is
 * deleted at once.
 */
package com.welrilio.irplay.builtin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welrilio.irplay.controller.IRApp;
import com.welrilio.irplay.model.RemoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.welrilio.irplay.TestSupport.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteListManageActivityTest {

	private static List<String> names(IRApp app) {
		List<String> names = new ArrayList<>();
		for (RemoteInfo ri : app.getRemoteList()) {
			names.add(ri.getName());
		}
		return names;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the view and idles so the dialog shows. It fills in "Living room" when the dialog
	 * holds an EditText, which is the rename case, then confirms and idles again.
	 */
	private static void confirm(View clicked) {
		clicked.performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (shadowOf(dialog).getView() instanceof EditText) {
			((EditText) shadowOf(dialog).getView()).setText("Living room");
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void renameAndDeleteAreSavedOnBack() throws Exception {
		IRApp app = download("1", "2");
		RemoteListManageActivity activity = Robolectric.buildActivity(RemoteListManageActivity.class).setup().get();
		ListView list = activity.findViewById(android.R.id.list);

		// Removing row 1 deletes folder 2 at once, but the app list below still holds both names.
		confirm(list.getChildAt(1).findViewById(R.id.click_remove));
		assertFalse(new File(activity.getFilesDir(), "2").exists());
		confirm(list.getChildAt(0).findViewById(R.id.text));
		assertEquals(List.of("TV Remote", "Set-top Box"), names(app));

		activity.onBackPressed();
		// Back saves the screen's list, with the removal and the rename together.
		assertEquals(List.of("Living room"), names(app));
	}

	@Test
	public void dragByHandleReorders() throws Exception {
		IRApp app = download("1", "2");
		// visible() lays the views out so the handle's screen position and the row height are
		// real.
		RemoteListManageActivity activity = Robolectric.buildActivity(RemoteListManageActivity.class).setup().visible().get();
		ListView list = activity.findViewById(android.R.id.list);
		int[] at = new int[2];
		list.getChildAt(0).findViewById(R.id.drag_handle).getLocationOnScreen(at);
		int rowHeight = list.getChildAt(0).getHeight();
		View screen = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events run 50 ms apart from the handle, half a row per step, so the up lands two
			// rows lower.
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, at[0] + 5, at[1] + 5 + i * rowHeight / 2, 0));
		}
		// The drop animation posts itself until the clock has moved past its end.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		idle();

		activity.onBackPressed();
		// Back saves the new order, with the first row moved below the second.
		assertEquals(List.of("Set-top Box", "TV Remote"), names(app));
	}

	@Test
	public void emptyListShowsMessage() {
		RemoteListManageActivity activity = Robolectric.buildActivity(RemoteListManageActivity.class).setup().get();
		// With no remote saved, the empty-list message is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_emptyList).getVisibility());
	}
}
