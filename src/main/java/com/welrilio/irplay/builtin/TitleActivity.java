/*
 * Shows the title image as a splash screen. If IRApp reports IR support, it moves to
 * RemoteActivity after two seconds; otherwise it shows a non-cancelable dialog whose confirm
 * button closes the activity.
 */
package com.welrilio.irplay.builtin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrilio.irplay.controller.IRApp;

import java.util.Timer;
import java.util.TimerTask;

public class TitleActivity extends Activity {

	private View mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleView = new View(getApplicationContext());
		mTitleView.setBackgroundResource(R.drawable.title);
		setContentView(mTitleView);
		loading();
	}

	private void loading() {
		IRApp irApp = (IRApp) getApplication();
		if(irApp.isIRSupport()){
			TimerTask tt = new TimerTask() {
				@Override
				public void run(){
					startActivity(new Intent(TitleActivity.this,RemoteActivity.class));
					finish();
				}
			};
			// The Timer runs the task on its own background thread, not the main thread.
			new Timer().schedule(tt, 2000);
		}
		else{
			new AlertDialog.Builder(TitleActivity.this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.title_cannot_support_ir)
			.setCancelable(false)
			.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		}
	}

	/**
	 * Back is ignored so the splash cannot be left before the timer or the dialog acts.
	 */
	@Override
	public void onBackPressed() {
	}
}
