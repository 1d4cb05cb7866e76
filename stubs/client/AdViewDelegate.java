package client;

import c1.c_2;
import c1.g_2;

/**
 * A plain stand-in for the ad SDK's ad view delegate: holds a banner view's listener, ad sizes and
 * ad unit id.
 */
public class AdViewDelegate {

	private c_2 listener;
	private g_2[] adSizes;
	private String adUnitId;

	public c_2 getListener() {
		return listener;
	}

	public void setListener(c_2 listener) {
		this.listener = listener;
	}

	// The first ad size; before setAdSizes there is none to read (NullPointerException).
	public g_2 getAdSize() {
		return adSizes[0];
	}

	public void setAdSizes(g_2[] adSizes) {
		this.adSizes = adSizes;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
