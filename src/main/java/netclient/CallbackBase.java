package netclient;

/**
 * SocketClient calls onResult here with 1 after a received message, 0 after a send attempt
 * and -1 on disconnect.
 */
public abstract class CallbackBase implements ScoreData {
}
