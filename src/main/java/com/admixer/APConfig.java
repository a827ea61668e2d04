/*
 * Holds the result codes that are passed to listeners, the ad server address, and a helper that
 * opens a URL in an external viewer.
 */
package com.admixer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class APConfig {

	public static final int ERR_SUCCESS = 0;
	public static final int ERR_PACKET_ERROR = 1;
	public static final int ERR_WEBVIEW_ERROR = 2;

	/**
	 * Where AdLoader asks for ads; by default a server on this machine.
	 */
	public static String adServerUrl = "http://localhost:8080/ad";
	
	public static boolean openUrl(Context context, String url) {
		boolean result = false;
		Logger.writeLog(Logger.LogLevel.Debug,"Opening Url : " + url);
		
		if (!url.contains(":"))
			url = "http://" + url;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}


}
