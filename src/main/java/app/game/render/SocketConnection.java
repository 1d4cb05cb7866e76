/*
 * A Socket subclass whose package-private constructor makes an unconnected socket.
 */
package app.game.render;

import java.net.Socket;

public class SocketConnection extends Socket
{
    SocketConnection()
    {
    }
}
