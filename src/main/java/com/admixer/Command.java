/*
 * Base for units of work: execute starts the work and cancel stops it. When the work is done, the
 * subclass calls Fire, which hands the command to the listener registered with setOnCommandResult.
 */
package com.admixer;

/**
 * A piece of work that tells its listener when it is done. tag and data travel with it.
 */
public abstract class Command {
	public interface OnCommandCompletedListener {
		void onCommandCompleted(Command cmd);
	}

	int tag;
	Object data;
	OnCommandCompletedListener listener;

	public int getTag() {
		return tag;
	}

	public Object getData() {
		return data;
	}

	public void setOnCommandResult(OnCommandCompletedListener listener) {
		this.listener = listener;
	}

	public abstract void execute();

	public abstract void cancel();

	public void Fire() {
		// Without a registered listener, completion is dropped without notice.
		if (listener != null)
			listener.onCommandCompleted(this);
	}
}
