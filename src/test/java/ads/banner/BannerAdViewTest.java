/*
 * Robolectric tests at xhdpi (density 2) of how AdView sizes and places its child. A loaded banner
 * is centred, and a child wider than the view spreads evenly past both edges. Measuring falls back
 * to the ad size, or to 0 with a log entry when no size is set.
 */
package ads.banner;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import ads.unit.AdUnitIds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BannerAdViewTest {
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Measures with EXACTLY specs and lays out at the origin, so the view gets exactly width by
	 * height.
	 */
	static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/**
	 * Bounds as "left,top,right,bottom" relative to the parent, so one string comparison checks
	 * all four.
	 */
	static String bounds(View view) {
		return view.getLeft() + "," + view.getTop() + "," + view.getRight() + "," + view.getBottom();
	}

	@Test
	public void loadedBannerIsCentred() {
		// AdUnitIds is constructed before AdUnitIds.instance is read three lines down.
		new AdUnitIds();
		AdView adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AdUnitIds.instance.getBannerAdUnitId());
		boolean[] loaded = {false};
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				loaded[0] = true;
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
		// This check right after loadAd relies on onAdLoaded having run during loadAd.
		assertTrue(loaded[0]);
		// Centring 640x100 in 800x200 gives (800 - 640) / 2 = 80 and (200 - 100) / 2 = 50.
		layout(adView, 800, 200);
		// 320x50 dp at xhdpi is 640x100 px
		assertEquals("80,50,720,150", bounds(adView.getChildAt(0)));
	}

	@Test
	public void widerChildOverflowsBothSides() {
		AdView adView = new AdView(context);
		View child = new View(context);
		// A 1000-wide child in an 800-wide view sits at (800 - 1000) / 2 = -100, and (200 - 60) /
		// 2 = 70 from the top.
		adView.addView(child, new ViewGroup.LayoutParams(1000, 60));
		layout(adView, 800, 200);
		assertEquals("-100,70,900,130", bounds(child));
	}

	@Test
	public void withoutShownChildMeasuresFromAdSizeOrZero() {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		AdView adView = new AdView(context);
		// With no ad size and no child, both measured sizes are 0 and a message is logged under
		// the Ads tag.
		adView.measure(unspecified, unspecified);
		assertEquals(0, adView.getMeasuredWidth());
		assertEquals(0, adView.getMeasuredHeight());
		assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());
		adView.setAdSize(AdSize.BANNER);
		View gone = new View(context);
		gone.setVisibility(View.GONE);
		// A GONE child does not count, so the size comes from BANNER: 320x50 dp at density 2 is
		// 640x100 px.
		adView.addView(gone, new ViewGroup.LayoutParams(10, 10));
		adView.measure(unspecified, unspecified);
		assertEquals(640, adView.getMeasuredWidth());
		assertEquals(100, adView.getMeasuredHeight());
	}
}
