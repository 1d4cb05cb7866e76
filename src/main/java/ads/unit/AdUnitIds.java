/*
 * Returns fixed interstitial and banner ad unit id strings. Each new object replaces the static
 * instance.
 */
package ads.unit;

public class AdUnitIds {
    public static AdUnitIds instance;

    public AdUnitIds() {
        AdUnitIds.instance = this;
    }

    public String getInterstitialAdUnitId() {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    public String getBannerAdUnitId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }
}
