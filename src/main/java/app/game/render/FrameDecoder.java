/*
 * A single-method callback that takes one integer result code.
 */
package app.game.render;

/**
 * Told of results by number: SocketClient gives 1 after a received message, 0 after a send
 * attempt and -1 on disconnect.
 */
public interface FrameDecoder {
	void onResult(int what);
}
