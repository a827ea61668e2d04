/*
 * Settings record handed to AdLoader; APAdInterstitial.loadAd forces isBanner to false.
 */
package com.admixer;

public class APAdInfo
{
	public String appCode;
	public boolean useGPSInfo;
	public boolean isBanner;
	public AdInfo.RTBVerticalAlign verticalAlign = AdInfo.RTBVerticalAlign.Center;
}
