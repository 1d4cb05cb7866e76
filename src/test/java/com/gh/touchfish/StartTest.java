/*
 * Robolectric tests of the game's start. They check the order of logo and title scenes, the drawn
 * menu with the title music looping, and the ad banner's place below the game. A third test checks
 * a save file that is created on first start and keeps the sound setting into a second start.
 * toMenu is the shared walk from a fresh Device to a settled menu. Each test opens its Device in
 * try-with-resources, so one device is closed before the next starts.
 */
package com.gh.touchfish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.android.gms.ads.AdView;

import misc.SaveStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** From the start to the main menu: logo, title (fade and slide, 2 s), a tap, the menu's 1 s fade. */
	static void toMenu(Device d) throws Exception {
		assertTrue(d.waitFor("LOGO_TITLE", 5000));
		// The 200 ms beyond the 2 s title animation, and later the 300 ms beyond the 1 s fade, let
		// each animation end before the next step.
		d.run(2200);
		d.tap(240, 400);
		assertTrue(d.waitFor("LOGO_MENU", 1000));
		d.run(1300);
	}

	@Test
	public void titleAfterLogoThenMenuWithTitleMusic() throws Exception {
		try (Device d = Device.start()) {
			toMenu(d);
			// The indexes in seen show LOGO_INIT was recorded before LOGO_TITLE.
			int logo = d.seen.indexOf("TitleScene LOGO_INIT");
			assertTrue(logo >= 0 && logo < d.seen.indexOf("TitleScene LOGO_TITLE"));
			assertTrue(d.until(() -> d.shows(R.drawable.touchfishing_title_menu1, 10, 300, 4), 1000));
			for (int i = 1; i < 3; i++) {
				// Items 2 and 3 are looked up as the drawable ids that follow menu1's, each 72 px
				// lower: at y 372 and 444.
				assertTrue("menu item " + i, d.shows(R.drawable.touchfishing_title_menu1 + i, 10, 300 + i * 72, 4));
			}
			assertTrue(d.shows(R.drawable.touchfishing_ci, 240, 795, 9));
			assertTrue(d.shows(R.drawable.sound_on, 480, 795, 10));
			assertTrue(d.shows(R.drawable.low, 5, 795, 8));
			// The most recently created player is taken as the title music.
			MediaPlayer music = Device.players.get(Device.players.size() - 1);
			assertEquals(R.raw.touchfishing_title, shadowOf(music).getSourceResId());
			assertTrue(music.isPlaying() && music.isLooping());
		}
	}

	/** In a region with no three-letter code, as on any other. */
	@Test
	@Config(qualifiers = "+en-rXK")
	public void bannerSitsCentredBelowTheGame() throws Exception {
		try (Device d = Device.start()) {
			assertTrue(d.waitFor("LOGO_TITLE", 5000));
			AdView ad = null;
			for (int i = 0; i < d.game.rootLayout.getChildCount(); i++) {
				if (d.game.rootLayout.getChildAt(i) instanceof AdView) ad = (AdView) d.game.rootLayout.getChildAt(i);
			}
			View placeholder = ad.getChildAt(0);
			assertEquals(d.game.rootLayout.getHeight(), ad.getBottom());
			assertEquals(d.game.gameLayout.getBottom(), ad.getTop());
			// left + right equals the ad's width only when the placeholder has equal room on both
			// sides; for example a 320 wide placeholder in a 480 wide ad sits at 80..400, and 80 +
			// 400 = 480.
			assertEquals(ad.getWidth(), placeholder.getLeft() + placeholder.getRight());
			assertTrue(placeholder.getWidth() > 0 && placeholder.getWidth() < ad.getWidth());
		}
	}

	@Test
	public void saveDataCreatedThenReadWithTheSoundSetting() throws Exception {
		// The store is opened before the game starts, so the first load shows that no save exists
		// yet and the second, after the start, shows that the game wrote one.
		SaveStore store = new SaveStore(RuntimeEnvironment.getApplication(), "gh_touchfish");
		store.open();
		assertNull(store.load());
		try (Device d = Device.start()) {
			assertNotNull(store.load());
			toMenu(d);
			d.tap(448, 763);
			assertTrue(d.until(() -> d.shows(R.drawable.sound_off, 480, 795, 10), 2000));
		}
		try (Device d = Device.start()) {
			// The second start reads what the first one saved: speed is expected to be 0, the icon
			// to stay sound_off and the newest player not to be playing.
			assertEquals(0f, d.game.engine.saveData.speed, 0);
			toMenu(d);
			assertTrue(d.until(() -> d.shows(R.drawable.sound_off, 480, 795, 10), 1000));
			assertFalse(Device.players.get(Device.players.size() - 1).isPlaying());
		}
		store.close();
	}
}
