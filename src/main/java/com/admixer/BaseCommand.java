/*
 * Gives each command a Handler on the main looper whose messages go to the overridable
 * handleMessage, so subclasses schedule work through handler and receive it on the main thread.
 * errorCode carries the outcome for the completion listener to read.
 */
package com.admixer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A command that works on the main thread: messages sent to handler reach handleMessage.
 */
public abstract class BaseCommand extends Command {
	int errorCode;

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BaseCommand.this.handleMessage(msg);
		}
	};

	/**
	 * Ignores every message unless a subclass overrides it, as TimedCommand does.
	 */
	public void handleMessage(Message msg) {
	}
}
