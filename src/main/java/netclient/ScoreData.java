/*
 * A single-method listener that takes one integer result code.
 */
package netclient;

/**
 * The one callback of the socket client: 1 after a received message, 0 after a send attempt,
 * -1 on disconnect. The ranking views also pass their own codes through it.
 */
public interface ScoreData {
	void onResult(int what);
}
