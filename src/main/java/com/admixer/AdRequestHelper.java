/*
 * Click listener that forwards any click on the view it is attached to to the interstitial's
 * nextPage.
 */
package com.admixer;

import android.view.View;

/**
 * The interstitial's next button: a click shows the next page.
 */
public class AdRequestHelper implements View.OnClickListener {
	APAdInterstitial interstitial;

	public AdRequestHelper(APAdInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void onClick(View v) {
		interstitial.nextPage();
	}
}
