/*
 * Runs RemoteActivity on remotes saved from StubServer and checks tabs, pages, paging by drag,
 * sending on tap, settings round trips, keep-screen and the double-back exit. touch and drag
 * dispatch synthetic events at x = 10. drag then idles the main looper for a second so the pager's
 * settle animation, which reposts itself each frame, reaches its end.
 */
package com.welrilio.irplay.builtin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.welrilio.irplay.controller.IRApp;
import com.welrilio.irplay.view.RemoteButtonView;
import com.welrilio.irplay.view.RemoteImageButton;
import com.welrilio.irplay.view.VerticalPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.IrEmitter;

import static com.welrilio.irplay.TestSupport.download;
import static com.welrilio.irplay.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {

	private static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void drag(View view, float fromY, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromY);
		for (int i = 1; i <= 4; i++) {
			// Four moves, each a quarter of the way, so the pager sees several steps before the
			// up.
			touch(view, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 4);
		}
		touch(view, MotionEvent.ACTION_UP, toY);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void showsEachRemoteAsTabAndItsPages() throws Exception {
		download("1", "2");
		RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
		RadioGroup tabs = activity.findViewById(R.id.rg_remoteList);
		VerticalPager pager = activity.findViewById(R.id.vp_remoteView);
		assertEquals(2, tabs.getChildCount());
		// Tab ids start at 10000, with the first remote's tab checked; check(10001) below picks
		// the second remote.
		assertEquals(10000, tabs.getCheckedRadioButtonId());
		assertEquals(3, pager.getChildCount());
		RemoteImageButton second = (RemoteImageButton) ((RemoteButtonView) pager.getChildAt(1)).getChildAt(0);
		assertEquals(1, ((RemoteButtonView) pager.getChildAt(0)).getChildCount());
		assertEquals(84, second.getPosY());

		// Dragging up three quarters of a page leaves scrollY at 0.75 × height, nearer page 1, so
		// it settles at exactly one height.
		drag(pager, 300, 300 - pager.getHeight() * 3 / 4);
		assertEquals(pager.getHeight(), pager.getScrollY());

		// Switching tabs rebuilds the pages for the second remote and scrolls back to the top.
		tabs.check(10001);
		RemoteImageButton third = (RemoteImageButton) ((RemoteButtonView) pager.getChildAt(2)).getChildAt(0);
		assertEquals(900 - 832, third.getPosY());
		assertEquals(0, pager.getScrollY());
	}

	@Test
	public void dragFromButtonMovesPagerWhileTapSendsCodeAndVibrates() throws Exception {
		IrEmitter.install();
		IRApp app = download("1");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.setting_etc_vibrate_key), true).commit();
		RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
		VerticalPager pager = activity.findViewById(R.id.vp_remoteView);
		RemoteImageButton button = (RemoteImageButton) ((RemoteButtonView) pager.getChildAt(0)).getChildAt(0);

		// The drag starts on a button, yet the pager still moves and no code is sent.
		drag(button, 300, 300 - pager.getHeight() * 3 / 4);
		assertEquals(pager.getHeight(), pager.getScrollY());
		// The sleep gives any send started by the drag time to show up.
		Thread.sleep(200);
		assertTrue(IrEmitter.SENT.isEmpty());

		touch(button, MotionEvent.ACTION_DOWN, 10);
		touch(button, MotionEvent.ACTION_UP, 10);
		// After one posted task runs, the button has an animation set.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNotNull(button.getAnimation());
		waitFor(() -> IrEmitter.SENT.size() == 1);
		// The first burst of 0.m2m: 342 cycles at the carrier worked back from the word 006D.
		assertEquals(38029, IrEmitter.SENT.get(0).frequency);
		assertEquals(342 * 1000000 / 38029, IrEmitter.SENT.get(0).pattern[0]);
		// 68 lengths means 34 on/off pairs from this button's code.
		assertEquals(68, IrEmitter.SENT.get(0).pattern.length);
		// The 50 ms vibration follows from the vibrate setting turned on above.
		assertEquals(50, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void withoutRemoteOpensSettingsWhoseResultDecides() throws Exception {
		ActivityController<RemoteActivity> controller = Robolectric.buildActivity(RemoteActivity.class).setup();
		RemoteActivity activity = controller.get();
		// With no remote saved, the activity starts SettingActivity for result at once.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

		download("1");
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		// Pausing and resuming lets the activity reload after the OK result: one tab appears and
		// the background is shown.
		controller.pause().resume();
		assertEquals(1, ((RadioGroup) activity.findViewById(R.id.rg_remoteList)).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_background).getVisibility());

		// The options menu starts an activity for result, and a cancelled result finishes
		// RemoteActivity.
		activity.openOptionsMenu();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keepScreenOnFollowsSettingOnResume() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		String key = RuntimeEnvironment.getApplication().getString(R.string.setting_etc_keepscreen_key);
		prefs.edit().putBoolean(key, true).commit();
		ActivityController<RemoteActivity> controller = Robolectric.buildActivity(RemoteActivity.class).setup();
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// The flag is set on the first resume while the setting is true, and cleared on the next
		// resume after it turns false.
		assertEquals(keepOn, controller.get().getWindow().getAttributes().flags & keepOn);

		prefs.edit().putBoolean(key, false).commit();
		controller.pause().resume();
		assertEquals(0, controller.get().getWindow().getAttributes().flags & keepOn);
	}

	@Test
	public void secondBackWithinDelayLeaves() {
		RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.one_more_backpressed), ShadowToast.getTextOfLatestToast());
		// 1.6 s later the first press has expired, so the second back only shows the toast again;
		// the third, right after it, finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
