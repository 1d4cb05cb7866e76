/*
 * Only BANNER and the pixel getters exist; the SDK's AdSize has more sizes and getters in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

/**
 * A plain stand-in for the ad SDK's ad sizes: a width and height in dp, given in pixels for a
 * context.
 */
public final class AdSize {

	// the standard banner, 320x50 dp (MainGame leaves 50 dp free below the game for it)
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getHeightInPixels(Context context) {
		return toPixels(context, height);
	}

	public int getWidthInPixels(Context context) {
		return toPixels(context, width);
	}

	private static int toPixels(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
