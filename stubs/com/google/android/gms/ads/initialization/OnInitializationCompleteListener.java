/*
 * One callback, run when initialization completes.
 */
package com.google.android.gms.ads.initialization;

/**
 * A plain stand-in for the ad SDK's initialization listener.
 */
public interface OnInitializationCompleteListener {

	void onInitializationComplete(InitializationStatus initializationStatus);
}
