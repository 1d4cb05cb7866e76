/*
 * Runs a command script against a Device under Robolectric and writes PNG screenshots into the out
 * folder (target/play by default), after clearing the old PNGs there. Lines are read and run in
 * order. A repeat line expands in place: its comma-separated commands are inserted N times right
 * after it, and those inserted lines are run without being echoed.
 */
package com.gh.touchfish;

import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.render.Screen;

/**
 * Plays the game from a script (README, "Start the game"): -Dscript=file, or -Dplay="cmd; cmd".
 * Commands: tap X Y, key NAME|CODE, type TEXT, wait MS (then saves the screen), run MS (saves none), shot,
 * rotate land|port, repeat N cmd, cmd, ... (N times). -Dseed=N seeds the game's Random. Not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		String script = System.getProperty("script");
		// Arrays.asList gives a fixed-size list and repeat inserts into this one, so both sources
		// are copied into an ArrayList; -Dplay is split at each ';'.
		List<String> lines = new ArrayList<String>(script != null ? Files.readAllLines(new File(script).toPath())
				: Arrays.asList(System.getProperty("play", "wait 3000").split(";")));
		File out = new File(System.getProperty("out", "target/play"));
		out.mkdirs();
		for (File old : out.listFiles()) if (old.getName().endsWith(".png")) old.delete();
		// Screen.random is set before Device.start, so a run with the same seed draws the same
		// sequence.
		if (System.getProperty("seed") != null) Screen.random = new Random(Long.getLong("seed"));
		// quiet is the index of the last line a repeat inserted; lines up to it run without being
		// echoed.
		int shots = 0, quiet = -1;
		Device.log = System.out;
		try (Device d = Device.start()) {
			for (int at = 0; at < lines.size(); at++) {
				String line = lines.get(at);
				String[] w = line.trim().split("\\s+");
				if (w[0].isEmpty() || w[0].startsWith("#")) continue;
				if (at > quiet) System.out.println("> " + line.trim());
				if (w[0].equals("repeat")) {
					List<String> cmds = Arrays.asList(line.trim().split("\\s+", 3)[2].split(","));
					// For "repeat 2 tap 1 1, wait 100" the list [tap 1 1, " wait 100"] is inserted
					// twice after this line, so the next four lines run them; the space left by
					// split(",") is removed by the trim at the top of the loop.
					for (int n = Integer.parseInt(w[1]); n > 0; n--) lines.addAll(at + 1, cmds);
					// At index 5, with 2 commands repeated 3 times, quiet becomes 5 + 6 = 11, the
					// last inserted line.
					quiet = at + cmds.size() * Integer.parseInt(w[1]);
					continue;
				}
				switch (w[0]) {
					case "tap":
						d.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
						break;
					case "key":
						// A number is taken as a raw key code; otherwise the name is upper-cased
						// and read by reflection as a KeyEvent KEYCODE_ constant, so "key enter"
						// gives KEYCODE_ENTER and an unknown name throws NoSuchFieldException.
						d.key(w[1].matches("\\d+") ? Integer.parseInt(w[1])
								: KeyEvent.class.getField("KEYCODE_" + w[1].toUpperCase()).getInt(null));
						break;
					case "type":
						d.type(line.trim().split("\\s+", 2)[1]);
						break;
					case "run":
						d.run(Integer.parseInt(w[1]));
						break;
					case "rotate":
						// A qualifier starting with "+" changes only the orientation and keeps the
						// rest of the configuration; the game is then told of the change.
						RuntimeEnvironment.setQualifiers(w[1].equals("land") ? "+land" : "+port");
						d.main.configurationChange();
						break;
					case "wait":
						d.run(Integer.parseInt(w[1])); // and saves the screen
					// wait has no break, so it falls through to here and its screen is saved too.
					case "shot":
						// With no top scene nothing is saved and shots is not advanced.
						if (d.top() == null) break;
						// Names come out like 03-some-state.png: the count is padded to two digits
						// and spaces in the state become dashes.
						File png = new File(out, String.format("%02d-%s.png", ++shots, d.state().replace(' ', '-')));
						d.save(png);
						System.out.println("  saved " + png);
						break;
					default:
						throw new IllegalArgumentException("unknown command: " + line);
				}
			}
		}
	}
}
