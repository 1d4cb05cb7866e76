/*
 * Its Builder has no setters, unlike the SDK's.
 */
package com.google.android.gms.ads;

/**
 * A plain stand-in for the ad SDK's ad request: this stand-in loads without network, so a request
 * carries nothing.
 */
public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
