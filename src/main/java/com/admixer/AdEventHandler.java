/*
 * Callback through which AdLoader hands its load results and in-ad clicks to its owner, one event
 * per call.
 */
package com.admixer;

/**
 * Events from AdLoader. Code 1 is a load result: p1 the result code (APConfig.ERR_*), param the
 * message. Code 2 is a click inside an ad: param the URL.
 */
public interface AdEventHandler {
	void handleSingleEvent(int eventCode, int p1, int p2, Object param);
}
