/*
 * Hosts one ad child view and keeps it centered, and sizes itself from the ad size held by an
 * AdViewDelegate when no visible child exists. The listener, ad size and ad unit id accessors all
 * forward to that delegate, which the constructor creates. Android calls onMeasure before
 * onLayout, and onLayout positions the child using the measured size that onMeasure recorded.
 */
package ads.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import client.AdViewDelegate;

/**
 * A view that displays an ad, centered in its bounds.
 */
public class BannerAdView extends ViewGroup {

  protected BannerAdView(Context context) {
    super(context);
    // Every accessor below dereferences this delegate, so it must exist before any of them runs.
    delegate = new AdViewDelegate();
  }

  private AdViewDelegate delegate;

  public AdListener getAdListener() {
    return delegate.getListener();
  }

  public AdSize getAdSize() {
    return delegate.getAdSize();
  }

  public String getAdUnitId() {
    return delegate.getAdUnitId();
  }

  public void setAdListener(AdListener listener) {
    delegate.setListener(listener);
  }

  public void setAdSize(AdSize adSize) {
    // The delegate stores a list of sizes, so the single size is wrapped in a one-element array.
    delegate.setAdSizes(new AdSize[]{adSize});
  }

  public void setAdUnitId(String adUnitId) {
    delegate.setAdUnitId(adUnitId);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Only the first child is measured and positioned; any further children are ignored.
    View child = getChildAt(0);

    if (child == null || child.getVisibility() == GONE) {
      return;
    }

    int width = r - l;
    int height = b - t;
    int childWidth = child.getMeasuredWidth();
    int childHeight = child.getMeasuredHeight();
    // Integer division puts any odd leftover pixel on the right or bottom. For example, a width of
    // 401 with a child of 320 gives a left of 40 and a 41-pixel gap on the right. A child wider
    // than the view gets a negative offset and overflows both sides equally.
    int childLeft = (width - childWidth) / 2;
    int childTop = (height - childHeight) / 2;

    child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int childWidth = 0;
    int childHeight = 0;
    View child = getChildAt(0);
    if (child != null && child.getVisibility() != GONE) {
      // The child is measured against this view's own specs, less padding.
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      childWidth = child.getMeasuredWidth();
      childHeight = child.getMeasuredHeight();
    } else {
      AdSize size = null;
      // If no child is shown, the size comes from the ad size. A NullPointerException from the
      // delegate (no ad size set) is caught and logged, so the measured size stays 0 by 0.
      try {
        size = getAdSize();
      } catch (NullPointerException e) {
        Log.e("Ads", "Unable to retrieve ad size.", e);
      }
      if (size != null) {
        Context context = getContext();
        // The AdSize is converted to pixels using the display metrics of this context.
        childWidth = size.getWidthInPixels(context);
        childHeight = size.getHeightInPixels(context);
      }
    }

    // A background or minimum size set on the view can raise the size above the ad's size.
    childWidth = Math.max(childWidth, getSuggestedMinimumWidth());
    childHeight = Math.max(childHeight, getSuggestedMinimumHeight());

    // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and replaces it
    // under EXACTLY.
    setMeasuredDimension(resolveSize(childWidth, widthMeasureSpec),
        resolveSize(childHeight, heightMeasureSpec));
  }
}
