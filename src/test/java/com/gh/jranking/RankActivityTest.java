/*
 * Robolectric tests that run RankActivity against a RankServer on a local port, with the intent
 * extras the game gives. rankingList fills the server with thirty players and checks paging, the
 * own-rank page and its highlight, name ordering, the detail dialog and the result intent.
 * scoreSubmission checks name filtering, a first submission that gets a new UID, and a second with
 * an empty name. serverDown checks the toasts and the recovered state when no server listens, when
 * a reply has no usable UID, or when the server closes the connection.
 */
package com.gh.jranking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rankserver.RankServer;

/** The ranking screens against the server stand-in, started as MainGame starts them. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
	/**
	 * One server serves the whole class; each test uses its own GID, so their data do not mix.
	 */
	static RankServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// a spinner fires its selection after layout, as on a device, not inside setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Port 0 picks a free port, and the server runs on its own thread until stopServer.
		server = new RankServer(0);
		new Thread(server).start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	/** One request line to the stand-in, its reply line back. */
	static String ask(String line) throws Exception {
		// A fresh connection per request, with one line out and one line back.
		try (Socket s = new Socket("ranking.example", server.getPort())) {
			new PrintWriter(s.getOutputStream(), true).println(line);
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	static int freePort() throws Exception {
		// The port is released on return, so connecting to it finds nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The extras MainGame's submitScore (type 1) and openRanking (type 0) give. */
	static RankActivity start(int type, String gid, int uid, String nick, int port) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class);
		intent.putExtra("TYPE", type).putExtra("GID", gid).putExtra("VER", "1.0").putExtra("TID", 0)
			.putExtra("UID", uid).putExtra("NICK", nick).putExtra("IP", "ranking.example").putExtra("PORT", port)
			.putExtra("ORT", 1).putExtra("BGID", "2131230887");
		// Only submissions carry the score, level and comment.
		if (type == 1)
			intent.putExtra("SCORE", 500).putExtra("LV", 3).putExtra("CMT", "Carp [2]");
		// setup() runs the lifecycle through resume, and idling the main looper then runs what
		// that posted.
		RankActivity a = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls for up to 10 s (200 x 50 ms), asserts the condition, then idles the main looper so
		// callbacks posted from network threads run before the checks.
		for (int i = 0; i < 200 && !done.call(); i++)
			Thread.sleep(50);
		assertTrue(done.call());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** R is compiled with the game; the ranking screens look their resources up by name. */
	static int res(String name, String type) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.gh.touchfish");
	}

	static void click(Activity a, String id) {
		a.findViewById(res(id, "id")).performClick();
	}

	static Object background(RankActivity a, int row) {
		// Builds the row view the adapter would show and compares its background by constant
		// state, which two drawables from the same resource share.
		View v = a.rankList.rankAdapter.getView(row, null, a.rankList.rankList);
		return v.getBackground().getConstantState();
	}

	@Test
	public void rankingList() throws Exception {
		int me = 0;
		// Scores run 0, 10, ... 290, so player 7's 70 is beaten by the 22 scores from 80 up, which
		// makes it rank 23.
		for (int i = 0; i < 30; i++) {
			int uid = Integer.parseInt(ask("CMD=CID&GID=list").split("UID=")[1]);
			ask("CMD=RRS&UID=" + uid + "&GID=list&NAME=P" + i + "&SCORE=" + i * 10 + "&CMT=LV " + i + "&NATION=USA");
			if (i == 7)
				me = uid;
		}
		final RankActivity a = start(0, "list", me, "P7", server.getPort());
		final GRankList list = a.rankList;
		// The first page holds ranks 1 to 10, headed by the score of 290.
		waitFor(() -> list.rankItems.size() == 10 && !list.isLoading());
		for (int i = 0; i < 10; i++)
			assertEquals(i + 1, ((PlayerData) list.rankItems.get(i)).getRank());
		assertEquals("290", ((PlayerData) list.rankItems.get(0)).getScore());
		assertEquals(23, a.board.lastRank);

		// the own-rank label: a page around rank 23, the own row highlighted
		click(a, "gr_rank_myrank");
		waitFor(() -> list.rankItems.size() == 10);
		// The page starts four rows above rank 23, so the own row is at index 4.
		assertEquals(19, ((PlayerData) list.rankItems.get(0)).getRank());
		assertEquals("P7_" + me, ((PlayerData) list.rankItems.get(4)).getKey());
		assertEquals(a.getDrawable(res("gr_fillrectroundme", "drawable")).getConstantState(), background(a, 4));
		assertEquals(a.getDrawable(res("gr_fillrectround", "drawable")).getConstantState(), background(a, 3));

		// the name tab orders by name
		click(a, "gr_t_st2");
		// P0_ sorts first because '0' comes before every other digit.
		waitFor(() -> list.rankItems.size() == 10 && ((PlayerData) list.rankItems.get(0)).getKey().startsWith("P0_"));

		list.rankList.performItemClick(null, 0, 0);
		// Tapping the first row shows its comment, LV 0, in a dialog.
		assertEquals("LV 0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The back button finishes with RESULT_OK and returns the nick, UID and team id.
		click(a, "gr_rank_bt0");
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("P7", result.getStringExtra("NICK"));
		assertEquals(me, result.getIntExtra("UID", -1));
		assertEquals(0, result.getIntExtra("TID", -1));
	}

	@Test
	public void scoreSubmission() throws Exception {
		final RankActivity a = start(1, "submit", -1, "", server.getPort());
		EditText name = a.findViewById(res("gr_appd_et", "id"));
		name.setText("");
		// typed a key at a time at the cursor
		for (char c : "Al=i&ce$Bob?Long".toCharArray())
			name.getText().insert(name.getSelectionStart(), "" + c);
		// Of "Al=i&ce$Bob?Long", the characters = & $ ? are rejected, which leaves AliceBobLong,
		// and input stops at 10 characters, giving AliceBobLo.
		assertEquals("AliceBobLo", name.getText().toString());
		click(a, "gr_appd_bt2");
		waitFor(() -> a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		// UID -1 at start meant there was none yet, so the server assigned one, which must be
		// positive.
		int uid = result.getIntExtra("UID", -1);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("AliceBobLo", result.getStringExtra("NICK"));
		assertEquals(0, result.getIntExtra("TID", -1));
		assertTrue(uid > 0);

		// an empty name goes as NoName, under the UID the game kept
		final RankActivity b = start(1, "submit", uid, "", server.getPort());
		((EditText) b.findViewById(res("gr_appd_et", "id"))).setText("");
		click(b, "gr_appd_bt2");
		waitFor(() -> b.isFinishing());
		assertEquals("NoName", shadowOf(b).getResultIntent().getStringExtra("NICK"));
		assertEquals(uid, shadowOf(b).getResultIntent().getIntExtra("UID", -1));
		// MAX=5 asks for up to five entries, but only two exist, both at 500, listed in the order
		// they were submitted.
		assertEquals("CMD=RRG&MAX=2&SC=500&NM=AliceBobLo&NT=USA&SC=500&NM=NoName&NT=USA", ask("CMD=RRG&GID=submit&MAX=5"));
	}

	@Test
	public void serverDown() throws Exception {
		RankActivity list = start(0, "down", 1, "P", freePort());
		// With nothing listening, the list screen shows the server error toast and stays
		// disconnected.
		assertEquals(list.getString(res("gr_info_sever", "string")), ShadowToast.getTextOfLatestToast());
		assertFalse(list.netClient.connected);
		// load() still returns true, so the list can try again later.
		assertTrue(list.rankList.load()); // a later load is tried again

		RankActivity submit = start(1, "down", 1, "P", freePort());
		ShadowToast.reset();
		click(submit, "gr_appd_bt2");
		assertEquals(submit.getString(res("gr_info_sever", "string")), ShadowToast.getTextOfLatestToast());
		assertFalse(submit.isFinishing());
		// A failed submit leaves no request queued and keeps the screen open.
		assertTrue(submit.netClient.pendingRequests.isEmpty());

		// a CID reply without a usable UID, or a server that closes after the CID request: the
		// buttons answer again
		try (ServerSocket peer = new ServerSocket(0)) {
			// Pass 0 answers the CID request with UID -1; pass 1 closes the socket after reading
			// it.
			for (int i = 0; i < 2; i++) {
				final boolean close = i == 1;
				final RankActivity a = start(1, "down", -1, "P", peer.getLocalPort());
				click(a, "gr_appd_bt2");
				try (Socket s = peer.accept()) {
					// The request line is read before the reply or the close.
					new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					if (close) s.close();
					else new PrintWriter(s.getOutputStream(), true).println("CMD=CID&UID=-1");
					waitFor(() -> {
						// Idling inside the poll lets a toast posted from the network thread
						// appear.
						shadowOf(Looper.getMainLooper()).idle();
						return close ? !a.netClient.connected : "Not found User ID".equals(ShadowToast.getTextOfLatestToast());
					});
					// The reset button must still respond and finish the activity.
					click(a, "gr_appd_reset");
					assertTrue(a.isFinishing());
				}
			}
		}
	}
}
