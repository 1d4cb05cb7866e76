/*
 * Plain fields with getters and setters; nothing here checks or loads anything.
 */
package client;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * A plain stand-in for the ad SDK's ad view delegate: holds a banner view's listener, ad sizes and
 * ad unit id.
 */
public class AdViewDelegate {

	private AdListener listener;
	private AdSize[] adSizes;
	private String adUnitId;

	public AdListener getListener() {
		return listener;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	// The first ad size; before setAdSizes there is none to read (NullPointerException).
	public AdSize getAdSize() {
		return adSizes[0];
	}

	public void setAdSizes(AdSize[] adSizes) {
		this.adSizes = adSizes;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
