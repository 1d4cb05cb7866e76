/*
 * A plain unconnected socket that code in netclient creates and connects.
 */
package netclient;

import java.net.Socket;

public class ClientSocket extends Socket{

	ClientSocket() {
		super();
	}
}
