package ads.future;

import concurrent.ResultFuture;

/**
 * Provides a future for an ad response.
 */
public interface AdFutureProvider {
    /**
     * Callers wait on this future to get the ad response.
     */
    ResultFuture<AdResponse> getRequestFuture();
}
