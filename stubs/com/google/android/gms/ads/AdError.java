package com.google.android.gms.ads;

/**
 * A plain stand-in for the ad SDK's ad error (this stand-in raises none).
 */
public class AdError {
}
