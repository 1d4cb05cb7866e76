package com.google.android.gms.ads;

import c1.g_2;

/**
 * A plain stand-in for the ad SDK's ad sizes.
 */
public final class AdSize extends g_2 {

	// i: the standard banner, 320x50 dp (MainGame leaves 50 dp free below the game for it)
	public static final AdSize i = new AdSize(320, 50);

	public AdSize(int width, int height) {
		super(width, height);
	}
}
