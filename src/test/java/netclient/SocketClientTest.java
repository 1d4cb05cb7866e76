/*
 * Tests ProtocolMessage parsing and SocketClient against a bare ServerSocket on loopback that
 * writes raw lines and reads what the client sends. Messages reach the client asynchronously, so
 * the test polls receivedMessages, inBuffer and connected in 20 ms steps for up to about 2 s. The
 * single socketClient test runs the whole sequence in order: a connect with no server, a send,
 * binary and split reads, an ERR that ends the connection, and a server-side close.
 */
package netclient;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protocol the ranking screens rest on: ProtocolMessage and SocketClient against a plain peer. */
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

	@Test
	public void parseAndRebuild() {
		// Repeated keys queue up: each remove takes the next value for its key, so SC gives 5,
		// then 3, then 0 once none is left. A value keeps any later '=', as in a=b_1, and the bare
		// FLAG comes back as FLAG=null when rebuilt.
		ProtocolMessage pm = new ProtocolMessage("CMD=RRGP&SC=5&NM=a=b_1&SC=3&NM=c_2&FLAG");
		assertEquals("RRGP", pm.getCommand());
		assertEquals(5, pm.removeInt("SC"));
		assertEquals("a=b_1", pm.removeString("NM"));
		assertEquals(3, pm.removeInt("SC"));
		assertEquals("c_2", pm.removeString("NM"));
		assertEquals(0, pm.removeInt("SC"));
		pm.putInt("MRK", 7);
		pm.rebuildRaw();
		assertEquals("CMD=RRGP&FLAG=null&MRK=7", pm.getRaw());
	}

	static void send(OutputStream out, String text, SocketClient client, int count) throws Exception {
		out.write(text.getBytes());
		out.flush();
		// Waits up to 100 × 20 ms for the client to hold count messages; a timeout is not a
		// failure here, and the caller's assertions decide.
		for (int i = 0; i < 100 && client.receivedMessages.size() < count; i++)
			Thread.sleep(20);
	}

	@Test
	public void socketClient() throws Exception {
		FutureTask<Boolean> noServer = new FutureTask<Boolean>(() -> new SocketClient(null).connect());
		new Thread(noServer).start();
		// The 3 s get bounds the wait, so a connect that blocks fails the test with
		// TimeoutException instead of hanging it.
		assertFalse(noServer.get(3, TimeUnit.SECONDS)); // no server set: fails, does not wait forever
		ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final List<Integer> events = new ArrayList<Integer>();
		SocketClient client = new SocketClient(null);
		client.setServer("rank-server.example", peer.getLocalPort());
		assertTrue(client.connect());
		Socket s = peer.accept();
		OutputStream out = s.getOutputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));

		ProtocolMessage pm = new ProtocolMessage();
		pm.setCommand("CID");
		pm.putString("GID", "g");
		assertTrue(client.enqueue(pm, new CallbackBase() {
			public void onResult(int what) {
				synchronized (events) {
					events.add(what);
				}
			}
		}));
		// The line read afterwards still has GID=g, so changing pm after enqueue must not change
		// what is sent.
		pm.putString("GID", "changed");
		assertEquals("CMD=CID&GID=g", in.readLine());

		// a BIN body split from its header; a shorter line after it is text again
		send(out, "CMD=IMG&BIN=xyz\n", client, 1);
		assertEquals("IMG", client.receivedMessages.get(0).getCommand());
		assertEquals("xyz", new String(client.receivedMessages.get(0).body));
		send(out, "CMD=NOT\n", client, 2);
		assertEquals("NOT", client.receivedMessages.get(1).getCommand());

		// a line completed over two reads, then two lines at once
		out.write("CMD=CID&UI".getBytes());
		out.flush();
		// Waiting on inBuffer rather than on receivedMessages shows that the partial line was read
		// but held back; the count stays 2 until "D=4\n" completes CMD=CID&UID=4.
		for (int i = 0; i < 100 && client.inBuffer.size() == 0; i++) Thread.sleep(20); // the first part is read
		assertEquals(2, client.receivedMessages.size());
		send(out, "D=4\nCMD=NOT&TXT=x\n", client, 4);
		assertEquals(4, client.receivedMessages.get(2).getInt("UID"));
		assertEquals("x", client.receivedMessages.get(3).getString("TXT"));

		// an ERR line ends the connection with its TXT
		send(out, "CMD=ERR&ERR=RRS&TXT=unknown UID\n", client, 5);
		for (int i = 0; i < 100 && client.connected; i++)
			Thread.sleep(20);
		assertFalse(client.connected);
		assertEquals("unknown UID", client.message);
		synchronized (events) {
			// The callback is expected to report 0 first, a 1 somewhere and -1 last; events is
			// locked because those reports come from another thread.
			assertEquals(0, (int) events.get(0));
			assertTrue(events.contains(1));
			assertEquals(-1, (int) events.get(events.size() - 1));
		}
		s.close();

		// a server closing an idle connection is seen
		assertTrue(client.connect());
		peer.accept().close();
		for (int i = 0; i < 100 && client.connected; i++)
			Thread.sleep(20);
		assertFalse(client.connected);
		peer.close();
	}
}
