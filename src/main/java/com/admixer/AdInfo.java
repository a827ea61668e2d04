/*
 * Settings passed to a BaseAdAdapter; RTBVerticalAlign names where a banner sits vertically.
 */
package com.admixer;

/**
 * The caller's settings for an ad adapter.
 */
public class AdInfo {
	public enum RTBVerticalAlign {
		Top, Center, Bottom
	}

	public boolean testMode;
}
