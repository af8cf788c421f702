/*
 * Checks the settings list: which screen each entry opens, that the vibrate entry stores its
 * value, and what result back returns with and without a saved remote.
 */
package com.welrilio.irplay.builtin;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.welrilio.irplay.TestSupport.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static String clickEntry(SettingActivity activity, int position) {
		ListView list = activity.getListView();
		// Builds the row's view through the adapter and clicks it by position, as a tap on that
		// row would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreensAndSetSettings() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(DownloadActivity.class.getName(), clickEntry(activity, 1));
		assertEquals(RemoteListManageActivity.class.getName(), clickEntry(activity, 2));

		ListView list = activity.getListView();
		// Position 5 is the vibrate entry; one click turns it from its default of false to true.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(activity.getString(R.string.setting_etc_vibrate_key), false));
	}

	@Test
	public void backReturnsOkOnlyWithSavedRemote() throws Exception {
		ActivityController<SettingActivity> none = Robolectric.buildActivity(SettingActivity.class).setup();
		none.get().onBackPressed();
		assertTrue(none.get().isFinishing());
		// With no remote, no result is set, so the caller sees RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none.get()).getResultCode());

		download("1");
		SettingActivity one = Robolectric.buildActivity(SettingActivity.class).setup().get();
		one.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
	}
}
