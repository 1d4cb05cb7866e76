package com.google.android.gms.ads;

/**
 * A plain stand-in for the ad SDK's load error (this stand-in's loads do not fail).
 */
public class LoadAdError extends AdError {
}
