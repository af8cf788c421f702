/*
 * Shows the preference screen built from the setting XML. On back, it reports RESULT_OK to its
 * caller only when the app already holds at least one saved remote.
 */
package com.welrilio.irplay.builtin;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.welrilio.irplay.controller.IRApp;

/**
 * Settings: download remotes, manage the remote list, keep screen on, vibrate.
 */
public class SettingActivity extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated in PreferenceActivity, so the warning is silenced
	 * here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting);
		addPreferencesFromResource(R.xml.setting);
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK makes RemoteActivity reload its list; with no remote saved, no result closes
		// the app.
		if (((IRApp) getApplication()).getRemoteList().size() > 0) setResult(RESULT_OK);
		super.onBackPressed();
	}
}
