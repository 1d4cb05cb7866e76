/*
 * Every callback is a no-op until overridden.
 */
package com.google.android.gms.ads;

/**
 * A plain stand-in for the ad SDK's full screen ad callback. The stand-in's InterstitialAd.show
 * raises onAdShowedFullScreenContent and then onAdDismissedFullScreenContent; a click, an
 * impression and a failure to show are never raised.
 */
public abstract class FullScreenContentCallback {

	public void onAdClicked() {
	}

	public void onAdDismissedFullScreenContent() {
	}

	public void onAdImpression() {
	}

	public void onAdShowedFullScreenContent() {
	}

	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}
}
