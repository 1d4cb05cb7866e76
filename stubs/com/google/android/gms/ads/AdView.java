/*
 * onAdLoaded runs inside loadAd, before it returns, whereas the SDK's AdView reports a load later,
 * asynchronously.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.banner.BannerAdView;

/**
 * A plain stand-in for the ad SDK's banner view, with no network: a load puts a plain placeholder
 * of the ad size in the view and tells the listener.
 */
public class AdView extends BannerAdView {

	public AdView(Context context) {
		super(context);
	}

	public void loadAd(AdRequest request) {
		Context context = getContext();
		AdSize size = getAdSize();
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.BLACK);
		placeholder.setBackgroundColor(Color.LTGRAY);
		removeAllViews();
		addView(placeholder, new ViewGroup.LayoutParams(size.getWidthInPixels(context), size.getHeightInPixels(context)));
		AdListener listener = getAdListener();
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	// destroys the ad, taking its placeholder out of the view
	public void destroy() {
		removeAllViews();
	}
}
