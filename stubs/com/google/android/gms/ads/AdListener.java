/*
 * Lacks the SDK listener's onAdFailedToLoad, onAdOpened and onAdClosed.
 */
package com.google.android.gms.ads;

/**
 * A plain stand-in for the ad SDK's banner listener. This stand-in has no network and no real ads:
 * it raises only onAdLoaded, when a banner load has put its placeholder in the view; d and m are
 * the other ad events, which it never raises.
 */
public abstract class AdListener {

	public void d() {
	}

	public void onAdLoaded() {
	}

	public void m() {
	}
}
