package c1;

import android.content.Context;
import android.util.TypedValue;

/**
 * A plain stand-in for the ad SDK's (R8-renamed) ad size: a width and height in dp, given in pixels
 * for a context.
 */
public class g_2 {

	private final int width;
	private final int height;

	public g_2(int width, int height) {
		this.width = width;
		this.height = height;
	}

	// b: the height in pixels for the context's screen density
	public int b(Context context) {
		return toPixels(context, height);
	}

	// d: the width in pixels for the context's screen density
	public int d(Context context) {
		return toPixels(context, width);
	}

	private static int toPixels(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
