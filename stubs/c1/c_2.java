package c1;

/**
 * A plain stand-in for the ad SDK's (R8-renamed) ad listener. This stand-in has no network and no
 * real ads: it raises only h, when a banner load has put its placeholder in the view; d and m are
 * the other ad events, which it never raises.
 */
public abstract class c_2 {

	public void d() {
	}

	// h: the ad has loaded
	public void h() {
	}

	public void m() {
	}
}
