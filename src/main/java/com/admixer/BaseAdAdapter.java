/*
 * Base for partner network adapters. initAdapter stores the app code, settings and listener, and
 * subclasses report through fireOnAdReceived or fireOnAdReceiveAdFailed. Both fire methods share
 * the isResultFired guard, so one round yields at most one result. closeAdapter nulls the
 * listener, after which results are swallowed but still set the guard.
 */
package com.admixer;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * An adapter for one partner ad network. The caller sets it up with initAdapter and hears one
 * result per round: after a result is delivered, further ones are dropped until reload() starts a
 * new round.
 */
public abstract class BaseAdAdapter {
	public interface AdAdapterListener {
		void onAdReceived(BaseAdAdapter adapter);
		void onAdReceiveAdFailed(BaseAdAdapter adapter, int errorCode, String errorMsg);
	}

	String appCode;
	AdInfo adInfo;
	/**
	 * Set by whichever fire method runs first, so a success and a failure can never both be
	 * delivered in one round.
	 */
	boolean isResultFired;
	AdAdapterListener listener;

	public void initAdapter(String appCode, AdInfo adInfo, AdAdapterListener listener) {
		this.appCode = appCode;
		this.adInfo = adInfo;
		this.listener = listener;
	}

	public abstract String getAdapterName();

	public abstract boolean loadAd(Activity activity, RelativeLayout rootView);

	public abstract boolean loadInterstitialAd(Activity activity, RelativeLayout rootView);

	public abstract boolean canLoadOnly(boolean isInterstitial);

	public abstract boolean show();

	public abstract boolean supportMultiInstance();

	public abstract View getView();

	public void reload() {
		// This base method only clears the guard; it loads nothing by itself.
		isResultFired = false;
	}

	/**
	 * Fires the result of an ad that is ready and tells whether there is one. This base has no ad.
	 */
	public boolean checkEventFire() {
		return false;
	}

	/**
	 * Nothing reaches the listener after this.
	 */
	public void closeAdapter() {
		listener = null;
	}

	void fireOnAdReceived() {
		if (isResultFired)
			return;
		// The guard is set before the null check, so a result fired after closeAdapter still ends
		// the round.
		isResultFired = true;
		if (listener != null)
			listener.onAdReceived(this);
	}

	void fireOnAdReceiveAdFailed(int errorCode, String errorMsg) {
		if (isResultFired)
			return;
		isResultFired = true;
		if (listener != null)
			listener.onAdReceiveAdFailed(this, errorCode, errorMsg);
	}
}
