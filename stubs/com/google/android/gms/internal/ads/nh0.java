package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * A plain stand-in for the ad SDK's (R8-renamed) logger.
 */
public final class nh0 {

	public static final String TAG = "Ads";

	// e: logs an error
	public static void e(String message, Throwable error) {
		Log.e(TAG, message, error);
	}
}
