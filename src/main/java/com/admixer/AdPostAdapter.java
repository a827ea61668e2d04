/*
 * Adapts a MobileAdView banner to the BaseAdAdapter contract. loadAd adds a hidden view and starts
 * it, and the view's result codes arrive in onReceive, which maps each one to fireOnAdReceived or
 * fireOnAdReceiveAdFailed. A result that arrives after one was already delivered is kept in static
 * fields shared by all instances. The next reload replays it through a TimedCommand, whose
 * completion calls onCommandCompleted. Interstitials, load-only use and multiple instances are all
 * reported as unsupported.
 */
package com.admixer;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.nbpcorp.mobilead.sdk.MobileAdListener;
import com.nbpcorp.mobilead.sdk.MobileAdView;

public class AdPostAdapter extends BaseAdAdapter implements
		MobileAdListener, Command.OnCommandCompletedListener {

	MobileAdView adView;
	TimedCommand reloadTask;
	boolean firstReload = true;

	// 결과가 이미 전달된 뒤에 받은 결과는 
	// reload통해 결과를 받을수 있게 한다.
	static boolean hasStoredResult = false; 
	static int		lastErrorCode;
	static String	lastErrorMsg;

	@Override
	public String getAdapterName() {
		return "adpost";
	}

	@Override
	public boolean loadAd(Activity activity, RelativeLayout rootView) {
		// If appCode is null, no view is created and false is returned. Otherwise the view goes in
		// at child index 0, hidden until reload decides whether to show it.
		if (appCode != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			adView = new MobileAdView(activity);
			adView.setChannelID(appCode);
			adView.setLayoutParams(params);
			adView.useAnimation(false);
			adView.setListener(this);
			adView.setTest(adInfo.testMode);
			adView.setVisibility(View.GONE);

			rootView.addView(adView, 0);
			adView.start();
			Logger.writeLog(Logger.LogLevel.Debug, "adpost load banner");

			reload();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void reload() {
		super.reload();
		// Three cases, checked in order: replay a stored late result, report success for an ad
		// that is already available, or, on the first reload only, show and start the view and
		// wait for onReceive. A replayed success carries code 0, so onCommandCompleted fires the
		// matching event.
		if( hasStoredResult ) {
			hasStoredResult = false;
			Logger.writeLog(Logger.LogLevel.Debug, "AdPost - Recent result applied");
			reloadTask = new TimedCommand(10);
			reloadTask.setOnCommandResult(this);
			reloadTask.tag = lastErrorCode;
			reloadTask.data = lastErrorMsg;
			reloadTask.execute();
		}
		else if (adView.isAdAvailable()) {
			Logger.writeLog(Logger.LogLevel.Debug, "AdPost - isAdAvailable");
			reloadTask = new TimedCommand(10);
			reloadTask.setOnCommandResult(this);
			reloadTask.tag = 0;
			reloadTask.data = "";
			reloadTask.execute();
		} else {
			if (firstReload) {
				adView.setVisibility(View.VISIBLE);
				adView.start();
			}
		}

		firstReload = false;
	}

	@Override
	public boolean checkEventFire() {
		// Without a view this falls back to the base class. Otherwise, whether an ad is available
		// decides between success and failure code 900.
		if (adView == null)
			return super.checkEventFire();

		boolean rv = adView.isAdAvailable();
		if (rv) {
			fireOnAdReceived();
		} else {
			fireOnAdReceiveAdFailed(900, "AdPost Unknown Error");
		}

		return rv;
	}

	@Override
	public void closeAdapter() {
		super.closeAdapter();
		if (adView != null) {
			adView.stop();
			adView.setListener(null);
			adView.destroy();
			adView = null;
			Logger.writeLog(Logger.LogLevel.Debug, "adpost close banner");
		}

		// The pending replay is cancelled so it cannot fire after the adapter is closed.
		if (reloadTask != null) {
			reloadTask.cancel();
			reloadTask = null;
		}
	}

	static final int MODE_ONE = 1;
	static final int MODE_TWO = 2;

	@Override
	public View getView() {
		return adView;
	}

	@Override
	public void onCommandCompleted(Command cmd) {
		int tag = cmd.getTag();
		// Tag 0 means success; any other tag is the failure code, and data holds its message.
		if (tag == 0)
			fireOnAdReceived();
		else {
			String msg = (String) cmd.getData();
			fireOnAdReceiveAdFailed(tag, msg);
		}
	}

	/**
	 * Codes 0 and 104 count as success, and every other code fails. isResultFired is read before
	 * firing. If a result was already delivered, this one is stored for the next reload. For a
	 * success (0 or 104) the stored message is null and the code is 0, so it is replayed as a success.
	 */
	public void onReceive(int resultCode) {
		String msg = null;
		// Read before the fire calls below, so the check at the end sees whether a result had
		// already been delivered before this one.
		boolean fired = isResultFired;
		switch (resultCode) {
		case 101:
			msg = "ERROR_INTERNAL";
			break;

		case 106:
			msg = "ERROR_INVALID_CHANNEL";
			break;

		case 105:
			msg = "ERROR_INVALID_MEDIA";
			break;

		case 4:
			msg = "ERROR_INVALID_REGION";
			break;

		case 3:
			msg = "ERROR_NETWORK";
			break;

		case 103:
			msg = "ERROR_NO_ADS";
			break;

		case 102:
			msg = "ERROR_INVALID_REQUEST";
			break;

		case 5:
			msg = "ERROR_INVALID_STATE";
			break;

		case 0:
		case 104: // 승인 대기도 수신 성공으로 처리한다.
			Logger.writeLog(Logger.LogLevel.Debug, "AdPost - ad received : "
					+ resultCode);
			fireOnAdReceived();
			break;
		default:
			msg = "ERROR_UNKNOWN";
			break;
		}

		if( msg != null ) {
			Logger.writeLog(Logger.LogLevel.Debug, "AdPost - ad receive failed : "	+ resultCode  + "(" + msg + ")");
			fireOnAdReceiveAdFailed(resultCode, msg);
		}
		
		if( fired ) {
			hasStoredResult = true;
			lastErrorCode = (msg == null) ? 0 : resultCode;
			lastErrorMsg = msg;
		}

	}

	@Override
	public boolean canLoadOnly(boolean isInterstitial) {
		return false;
	}

	@Override
	public boolean loadInterstitialAd(Activity activity, RelativeLayout rootView) {
		return false;
	}

	@Override
	public boolean show() {
		return false;
	}
	
	/**
	 * Returns false; the stored-result fields are static and would be shared between instances.
	 */
	@Override
	public boolean supportMultiInstance() {
		return false;
	}

}
