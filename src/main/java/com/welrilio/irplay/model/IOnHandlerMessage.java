/*
 * Callback that WeakRefHandler invokes with each message it receives.
 */
package com.welrilio.irplay.model;

import android.os.Message;

public interface IOnHandlerMessage {
	public void handlerMessage(Message msg);
}
