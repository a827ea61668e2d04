// Stand-in for the partner ad network's SDK banner view, which no package registry serves.
// It fetches nothing: start() reports success (0) to its listener on the main thread and then has
// an ad available; stop() drops a report not yet made.
package com.nbpcorp.mobilead.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MobileAdView extends View {
	final Handler handler = new Handler(Looper.getMainLooper());
	MobileAdListener listener;
	boolean adAvailable;

	public MobileAdView(Context context) {
		super(context);
	}

	public void setChannelID(String channelId) {
	}

	public void useAnimation(boolean use) {
	}

	public void setTest(boolean test) {
	}

	public void setListener(MobileAdListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				adAvailable = true;
				if (listener != null)
					listener.onReceive(0);
			}
		});
	}

	public boolean isAdAvailable() {
		return adAvailable;
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		listener = null;
	}
}
