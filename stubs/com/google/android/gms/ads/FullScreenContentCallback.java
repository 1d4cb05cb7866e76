package com.google.android.gms.ads;

/**
 * A plain stand-in for the ad SDK's full screen ad callback. The stand-in's InterstitialAd.show
 * raises e (showed) and then b (dismissed); a (clicked), d (impression) and a failure to show are
 * never raised.
 */
public abstract class FullScreenContentCallback {

	public void a() {
	}

	public void b() {
	}

	public void d() {
	}

	public void e() {
	}

	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}
}
