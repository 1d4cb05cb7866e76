/*
 * One loop accepts connections and serves each on its own thread, which reads lines and writes one
 * reply line per request; SYN lines get none. answer is synchronized because all connections share
 * games, uids and nextUid. Each pair is split at its first '=', so a value may hold '='. A missing
 * or non-numeric field becomes an ERR line, and RRS or RRSU with a UID that CID never registered
 * is refused.
 */
package rankserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A stand-in for the game's ranking server, not the server itself. It listens on 127.0.0.1
 * (port from the first argument, 8081 by default), keeps the scores per game id in memory and
 * answers the newline-ended "CMD=...&key=value" lines of netclient.SocketClient:
 * CID (the UID sent, or a new one), RRS (store a score, reply NRK), RRGP (a page of the ranking),
 * RRG (the top MAX), RRSU (rename a UID's entries). A request it cannot serve gets
 * "CMD=ERR&ERR=<command>&TXT=<reason>".
 * RRGP: OID picks the column the list is ordered by (0 score, 1 name, 2 comment shown as level,
 * 3 nation; ties by score), DID 1 keeps only the caller's NATION, DID 0 everyone.
 */
public class RankServer implements Runnable {
	static class Entry {
		int uid, score;
		String name, comment, nation;
	}

	final ServerSocket server;
	final HashMap<String, ArrayList<Entry>> games = new HashMap<String, ArrayList<Entry>>();
	final HashSet<Integer> uids = new HashSet<Integer>();
	int nextUid = 1;

	public RankServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = client.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				String reply = answer(line);
				if (reply != null) {
					out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
			client.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	synchronized String answer(String line) {
		HashMap<String, String> req = new HashMap<String, String>();
		for (String pair : line.split("&")) {
			String[] kv = pair.split("=", 2);
			req.put(kv[0], kv.length > 1 ? kv[1] : null);
		}
		String cmd = req.get("CMD");
		if ("SYN".equals(cmd))
			return null;
		try {
			if ("CID".equals(cmd)) {
				// A CID with UID 7 registers 7 and raises nextUid to 8, so later new ids skip it.
				int uid = req.containsKey("UID") ? Integer.parseInt(req.get("UID")) : nextUid;
				uids.add(uid);
				nextUid = Math.max(nextUid, uid + 1);
				return "CMD=CID&UID=" + uid;
			}
			if (!Arrays.asList("RRS", "RRSU", "RRG", "RRGP").contains(cmd))
				return err(cmd, "unknown command");
			ArrayList<Entry> game = game(req.get("GID"));
			if ("RRS".equals(cmd)) {
				Entry e = new Entry();
				e.uid = knownUid(req);
				e.name = need(req, "NAME");
				e.score = Integer.parseInt(need(req, "SCORE"));
				e.comment = value(req, "CMT");
				e.nation = value(req, "NATION");
				game.add(e);
				return "CMD=RRS&NRK=" + (ranked(game, 0, null).indexOf(e) + 1);
			}
			if ("RRSU".equals(cmd)) {
				int uid = knownUid(req), count = 0;
				for (Entry e : game)
					if (e.uid == uid) {
						e.name = need(req, "NAME");
						count++;
					}
				return "CMD=RRSU&UID=" + uid + "&CNT=" + count;
			}
			if ("RRG".equals(cmd)) {
				List<Entry> top = ranked(game, 0, null);
				top = top.subList(0, Math.min(top.size(), Integer.parseInt(need(req, "MAX"))));
				StringBuilder reply = new StringBuilder("CMD=RRG&MAX=" + top.size());
				for (Entry e : top)
					reply.append("&SC=").append(e.score).append("&NM=").append(e.name).append("&NT=").append(e.nation);
				return reply.toString();
			}
			// RRGP
			int oid = Integer.parseInt(need(req, "OID")), did = Integer.parseInt(need(req, "DID"));
			int stt = Integer.parseInt(need(req, "STT")), max = Integer.parseInt(need(req, "MAX"));
			if (oid < 0 || oid > 3 || did < 0 || did > 1 || stt < 0 || max < 0)
				return err(cmd, "bad OID, DID, STT or MAX");
			List<Entry> list = ranked(game, oid, did == 1 ? value(req, "NATION") : null);
			// mine stays -1 when the UID is absent or not in the filtered list; it is otherwise
			// 1-based.
			int uid = req.containsKey("UID") ? Integer.parseInt(req.get("UID")) : -1, mine = -1;
			for (int i = 0; i < list.size() && mine < 0; i++)
				if (list.get(i).uid == uid)
					mine = i + 1;
			List<Entry> page = list.subList(Math.min(stt, list.size()), Math.min(stt + max, list.size()));
			StringBuilder reply = new StringBuilder("CMD=RRGP");
			for (Entry e : page)
				reply.append("&SC=").append(e.score).append("&NM=").append(e.name).append('_').append(e.uid)
					.append("&NT=").append(e.nation).append("&CMT=").append(e.comment);
			return reply + "&MRK=" + mine + "&STT=" + stt + "&MAX=" + page.size();
		} catch (NumberFormatException e) {
			return err(cmd, "not a number: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			return err(cmd, e.getMessage());
		}
	}

	ArrayList<Entry> game(String gid) {
		if (gid == null)
			throw new IllegalArgumentException("no GID");
		if (!games.containsKey(gid))
			games.put(gid, new ArrayList<Entry>());
		return games.get(gid);
	}

	int knownUid(HashMap<String, String> req) {
		int uid = Integer.parseInt(need(req, "UID"));
		if (!uids.contains(uid))
			throw new IllegalArgumentException("unknown UID " + uid + ", ask CID first");
		return uid;
	}

	static String need(HashMap<String, String> req, String key) {
		if (req.get(key) == null)
			throw new IllegalArgumentException("no " + key);
		return req.get(key);
	}

	static String value(HashMap<String, String> req, String key) {
		return req.get(key) == null ? "" : req.get(key);
	}

	/** The game's entries in the order OID asks for, ties by score; nation, when given, filters. */
	static List<Entry> ranked(ArrayList<Entry> game, final int oid, String nation) {
		ArrayList<Entry> list = new ArrayList<Entry>();
		for (Entry e : game)
			if (nation == null || nation.equals(e.nation))
				list.add(e);
		Comparator<Entry> byScore = new Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				return b.score - a.score;
			}
		};
		Comparator<Entry> order = byScore;
		if (oid == 1)
			order = Comparator.comparing((Entry e) -> e.name.toLowerCase()).thenComparing(byScore);
		else if (oid == 2)
			order = Comparator.comparing((Entry e) -> e.comment).thenComparing(byScore);
		else if (oid == 3)
			order = Comparator.comparing((Entry e) -> e.nation).thenComparing(byScore);
		list.sort(order);
		return list;
	}

	static String err(String cmd, String text) {
		return "CMD=ERR&ERR=" + cmd + "&TXT=" + text;
	}

	public static void main(String[] args) throws IOException {
		RankServer server = new RankServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Ranking server stand-in on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
