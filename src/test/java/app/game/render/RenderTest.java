/*
 * Robolectric tests of render helpers: the sine interpolator reaching its end value, and a sound
 * slot resuming part way through a clip. They also cover SocketClient connecting, splitting
 * received lines into responses and noticing a closed peer.
 */
package app.game.render;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import com.gh.touchfish.R;

/** The engine's sine slide, sound resume and socket client on plain input. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {

	@Test
	public void slideAndResume() throws Exception {
		SineInterpolator si = new SineInterpolator();
		si.init(0, 100, 0, 20, 1000); // end Y below start Y
		assertEquals(20f, si.currentValue(1000), 0.01f);

		// common_select.wav: 44-byte header, 800 frames of 16-bit mono; resumed at frame 100
		final List<Integer> written = new ArrayList<Integer>();
		// Records the byte length of each buffer AudioTrack receives, in order.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.length));
		SoundManager sm = new SoundManager(RuntimeEnvironment.getApplication());
		sm.channels[1].context = RuntimeEnvironment.getApplication();
		sm.slots[1] = sm.new SoundSlot(1, true, R.raw.common_select, 100, 0, 0);
		sm.resumeAll();
		// Joining the channel's thread waits up to 2 s for playback to finish before the check.
		sm.channels[1].thread.join(2000);
		// One write of 1400 bytes: the 700 frames left after frame 100, at 2 bytes each.
		assertEquals("[1400]", written.toString());
	}

	@Test
	public void socketClient() throws Exception {
		// Wrapping the connect in a FutureTask lets the test bound the wait with a timeout.
		FutureTask<Boolean> noServer = new FutureTask<Boolean>(() -> new SocketClient(null).connect());
		new Thread(noServer).start();
		assertFalse(noServer.get(3, TimeUnit.SECONDS)); // no server set: fails, does not wait forever
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// client.
		ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SocketClient client = new SocketClient(null);
		client.setServer("rank-server.example", peer.getLocalPort());
		assertTrue(client.connect());
		OutputStream out = peer.accept().getOutputStream();
		String[] lines = { "CMD=IMG&BIN=xyz\n", "CMD=NOT\n" }; // a BIN body, then a shorter text line
		// Each line is written separately, and the test polls for up to 2 s (100 x 20 ms) until
		// one more response has been parsed.
		for (int n = 0; n < lines.length; n++) {
			out.write(lines[n].getBytes());
			for (int i = 0; i < 100 && client.responses.size() <= n; i++)
				Thread.sleep(20);
		}
		// The BIN value arrives as the response's raw data bytes.
		assertEquals("xyz", new String(client.responses.get(0).data));
		assertEquals("NOT", client.responses.get(1).getCommand());
		out.close(); // the server closes the idle connection
		// Polls for up to 2 s for the client to notice the end of stream and clear connected.
		for (int i = 0; i < 100 && client.connected; i++)
			Thread.sleep(20);
		assertFalse(client.connected);
		peer.close();
	}
}
