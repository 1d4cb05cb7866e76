package com.gh.touchfish;

import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game from a script (README, "Start the game"): -Dscript=file, or -Dplay="cmd; cmd".
 * Commands: tap X Y, key NAME|CODE, wait MS (then saves the screen), shot. Not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		String script = System.getProperty("script");
		List<String> lines = script != null ? Files.readAllLines(new File(script).toPath())
				: Arrays.asList(System.getProperty("play", "wait 3000").split(";"));
		File out = new File(System.getProperty("out", "target/play"));
		out.mkdirs();
		for (File old : out.listFiles()) if (old.getName().endsWith(".png")) old.delete();
		int shots = 0;
		Device.log = System.out;
		try (Device d = Device.start()) {
			for (String line : lines) {
				String[] w = line.trim().split("\\s+");
				if (w[0].isEmpty() || w[0].startsWith("#")) continue;
				System.out.println("> " + line.trim());
				switch (w[0]) {
					case "tap":
						d.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
						break;
					case "key":
						d.key(w[1].matches("\\d+") ? Integer.parseInt(w[1])
								: KeyEvent.class.getField("KEYCODE_" + w[1].toUpperCase()).getInt(null));
						break;
					case "wait":
						d.run(Integer.parseInt(w[1])); // and saves the screen
					case "shot":
						if (d.top() == null) break;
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
