/*
 * AdLoader matches the answer's layout field against these names with valueOf, so spelling and
 * case must match exactly.
 */
package com.admixer;

/**
 * The interstitial layout the ad server names in its answer; a banner is a Band.
 */
public enum AdLayoutType {
	List8x1, List2x1, List2x2, FrontFull, FrontHalf, Band
}
