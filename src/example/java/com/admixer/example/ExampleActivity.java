/*
 * Host activity that builds one vertical LinearLayout in onCreate. It places a banner with a
 * 320x50 parent rect, loads an interstitial that is displayed as soon as it arrives, and loads a
 * partner adapter into its own RelativeLayout. Each load result, success or failure, increments
 * results, which RunExample polls to know when all three have answered; clicks and displays are
 * only printed. onDestroy stops the banner and interstitial and closes the adapter, so no callback
 * reaches a finished activity.
 */
package com.admixer.example;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.admixer.APAdInfo;
import com.admixer.APAdInterstitial;
import com.admixer.APAdView;
import com.admixer.AdInfo;
import com.admixer.AdPostAdapter;
import com.admixer.BaseAdAdapter;

/**
 * A host app's part: a banner in its layout, an interstitial shown once it is received, and a
 * partner network banner through AdPostAdapter. Every listener call is printed. The app codes come
 * from the system properties banner and interstitial.
 */
public class ExampleActivity extends Activity implements APAdView.APAdViewListener,
		APAdInterstitial.APAdInterstitialListener, BaseAdAdapter.AdAdapterListener {
	APAdView adView;
	APAdInterstitial interstitial;
	AdPostAdapter adapter;
	/** Load results heard so far: one each from the banner, the interstitial and the adapter. */
	public int results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		adView = new APAdView(this);
		// The rect's width and height are sent with the banner request as w and h.
		adView.setParentRect(new Rect(0, 0, 320, 50));
		adView.setListener(this);
		layout.addView(adView);
		APAdInfo bannerInfo = new APAdInfo();
		// Without the system property the app code banner is used.
		bannerInfo.appCode = System.getProperty("banner", "banner");
		adView.loadAd(bannerInfo);

		interstitial = new APAdInterstitial();
		interstitial.setListener(this);
		APAdInfo interstitialInfo = new APAdInfo();
		interstitialInfo.appCode = System.getProperty("interstitial", "FrontFull");
		interstitial.loadAd(this, interstitialInfo);

		RelativeLayout partnerLayout = new RelativeLayout(this);
		layout.addView(partnerLayout);
		adapter = new AdPostAdapter();
		// initAdapter must come before loadAd: it supplies the listener and the app code, and
		// without an app code loadAd adds nothing.
		adapter.initAdapter("example", new AdInfo(), this);
		adapter.loadAd(this, partnerLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adView.stop();
		interstitial.stop();
		adapter.closeAdapter();
	}

	/**
	 * The spellings onReceviedAd and onClieckedAd follow the listener interfaces; the two
	 * onReceviedAd overloads are told apart only by the sender's type.
	 */
	public void onReceviedAd(APAdView view) {
		results++;
		System.out.println("banner: onReceviedAd");
	}

	public void onFailedToReceiveAd(APAdView view, int errorCode, String errorMsg) {
		results++;
		System.out.println("banner: onFailedToReceiveAd " + errorCode + " " + errorMsg);
	}

	public void onClieckedAd(APAdView view) {
		System.out.println("banner: onClieckedAd");
	}

	public void onReceviedAd(APAdInterstitial sender) {
		results++;
		System.out.println("interstitial: onReceviedAd");
		// Displaying from inside the receive callback opens the dialog on the main thread right
		// after the load result.
		sender.displayAd();
	}

	public void onFailedToReceiveAd(APAdInterstitial sender, int errorCode, String errorMessage) {
		results++;
		System.out.println("interstitial: onFailedToReceiveAd " + errorCode + " " + errorMessage);
	}

	public void onDisplayedAd(APAdInterstitial sender) {
		System.out.println("interstitial: onDisplayedAd");
	}

	public void onClickedAd(APAdInterstitial sender) {
		System.out.println("interstitial: onClickedAd");
	}

	/**
	 * The parameter hides the field; the printed name comes from whichever adapter reported.
	 */
	public void onAdReceived(BaseAdAdapter adapter) {
		results++;
		System.out.println(adapter.getAdapterName() + ": onAdReceived");
	}

	public void onAdReceiveAdFailed(BaseAdAdapter adapter, int errorCode, String errorMsg) {
		results++;
		System.out.println(adapter.getAdapterName() + ": onAdReceiveAdFailed " + errorCode + " " + errorMsg);
	}
}
