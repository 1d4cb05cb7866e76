package ads.future;

/**
 * A plain stand-in for the ad SDK's ad response, the value an AdFutureProvider's future carries.
 */
public class AdResponse {
}
