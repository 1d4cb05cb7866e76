package concurrent;

import java.util.concurrent.CompletableFuture;

/**
 * A plain stand-in for the ad SDK's result future: a future its producer completes with a value.
 */
public class ResultFuture<V> extends CompletableFuture<V> {
}
