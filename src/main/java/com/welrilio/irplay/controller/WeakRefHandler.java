/*
 * Handler that forwards each message to an IOnHandlerMessage it holds only weakly, so a queued
 * message does not keep the receiver alive; once the receiver is collected, messages are dropped
 * silently.
 */
package com.welrilio.irplay.controller;

import android.os.Handler;
import android.os.Message;

import com.welrilio.irplay.model.IOnHandlerMessage;

import java.lang.ref.WeakReference;

public class WeakRefHandler extends Handler {
	private final WeakReference<IOnHandlerMessage> handlerActivity;
	
	public WeakRefHandler(IOnHandlerMessage activity) {
		// The no-argument Handler constructor binds to the Looper of the thread that creates this
		// object.
		super();
		handlerActivity = new WeakReference<IOnHandlerMessage>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		IOnHandlerMessage a = handlerActivity.get();
		if(a != null) {
			a.handlerMessage(msg);
		}
	}
}
