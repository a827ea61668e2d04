/*
 * One-shot timer: execute posts a delayed message on the main looper, and handleMessage calls Fire
 * when it arrives. cancel removes the message if it is still pending.
 */
package com.admixer;

import android.os.Message;

/**
 * Fires once, ms milliseconds after execute, unless cancelled first.
 */
public class TimedCommand extends BaseCommand {
	static final int MSG_TIMER = 1;

	int delayMs;

	public TimedCommand(int ms) {
		delayMs = ms;
	}

	@Override
	public void execute() {
		handler.sendEmptyMessageDelayed(MSG_TIMER, delayMs);
	}

	@Override
	public void cancel() {
		handler.removeMessages(MSG_TIMER);
	}

	@Override
	public void handleMessage(Message msg) {
		// Only MSG_TIMER fires; any other message code is ignored.
		if (msg.what == MSG_TIMER)
			Fire();
	}
}
